package com.evdania;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** MocapPhone on a phone with an orientation sensor, the stand-in set to AZIMUTH,PITCH,ROLL. */
public class SensorTest extends Phone {
	@BeforeClass
	public static void startPhone() {
		System.setProperty("orientation", "30,10,-20");
		start();
	}

	@Test
	public void startSaysToMoveThePhone() {
		assertTrue(text(first).contains("Accelerometer is available"));
		assertTrue(text(first).contains("Point, roll & pitch the phone"));
	}

	@Test
	public void yawCountsFromTheAzimuthAtResetAndStart() throws Exception {
		toCanvas();
		press("Reset & Start");
		waitFrames(3);
		// With no reading, the take goes on with the last angles and the heading zero stays.
		System.clearProperty("orientation");
		press("Reset & Start");
		waitFrames(3);
		System.setProperty("orientation", "10,10,-20");
		waitFrames(3);
		press("Stop & Record");
		save("sensor", 1);
		waitFor("Motion capture data saved");
		String mel = read("sensor.mel");
		assertEquals(asList(0f, 340f), tail(melValues(mel, "ry"), 2));
		assertEquals(asList(10f), melValues(mel, "rx"));
		assertEquals(asList(-20f), melValues(mel, "rz"));
	}
}
