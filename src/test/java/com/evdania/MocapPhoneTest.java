/*
 * Tests MocapPhone on a phone with no orientation sensor, driving it only through the helpers in
 * Phone: get back to the capture canvas, record a take on the keys, fill in the save form, then
 * read the written files back from SAVES and check their text or bytes. Every test shares the one
 * MIDlet started in startPhone, so each begins with toCanvas or record. The saves folder is
 * emptied only at start, so each test uses its own file name, since a name saved before brings up
 * the "already exists" alert.
 */
package com.evdania;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** MocapPhone on a phone without an orientation sensor: capture on keys, saves, alerts and help. */
public class MocapPhoneTest extends Phone {
	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Test
	public void startSaysToUseTheKeys() {
		assertTrue(text(first).contains("Accelerometer is NOT available"));
		assertTrue(text(first).contains("Use keys 1/3, 4/6, 7/9"));
	}

	@Test
	public void keysMoveAnglesAndWrapAndResetStartsFromFrameZero() throws Exception {
		toCanvas();
		press("Reset & Start");
		// Waiting for frames after each group of keys makes every angle along the way land in at
		// least one sampled frame, so it shows up as a MEL value.
		waitFrames(2);
		keys("3333333333");
		waitFrames(3);
		keys("3");
		waitFrames(3);
		keys("1");
		waitFrames(3);
		keys("4444444444");
		waitFrames(3);
		keys("4");
		waitFrames(3);
		keys("99999");
		waitFrames(3);
		keys("9");
		waitFrames(3);
		press("Stop & Record");
		save("keys", 1);
		waitFor("Motion capture data saved");
		String mel = read("keys.mel");
		// The test expects the angles to flip sign where they pass their limit: yaw and roll jump
		// between 180 and -180, and pitch goes from 90 (five presses of 9 at 18 each) to -90. tail
		// looks only at the last distinct values, so whatever was sampled earlier does not matter.
		assertEquals(asList(180f, -180f, 180f), tail(melValues(mel, "ry"), 3));
		assertEquals(asList(-180f, 180f), tail(melValues(mel, "rz"), 2));
		assertEquals(asList(90f, -90f), tail(melValues(mel, "rx"), 2));

		// back on the capture screen the take is kept, until Reset & Start counts from frame 0
		toCanvas();
		assertTrue(frames() > 0);
		// Both commands run together on the event thread, so no frame can be sampled between the
		// reset and the stop, and the take is empty.
		Display.getDisplay(midlet).callSerially(() -> {
			press("Reset & Start");
			press("Stop & Record");
		});
		waitFor("Nothing to Save");
		press("OK");
		waitUntil(() -> current() == canvas);
	}

	@Test
	public void saveAsMel() throws Exception {
		int frames = record();
		save("dance", 1);
		waitFor("Motion capture data saved to 'e:/MSSEMC/Media files/other/'");
		String mel = read("dance.mel");
		assertTrue(mel.startsWith("global proc dance(string $objectName) {\r\n"));
		// Frames count from 0, so the last frame is frames - 1 and holds the angles from record:
		// rx 54, ry 18, rz -36.
		assertTrue(mel.contains("currentTime " + (frames - 1) + ";\r\n"
				+ "setAttr ($objectName+\".rx\") 54.0;\r\nsetKeyframe ($objectName+\".rx\");\r\n"
				+ "setAttr ($objectName+\".ry\") 18.0;\r\nsetKeyframe ($objectName+\".ry\");\r\n"
				+ "setAttr ($objectName+\".rz\") -36.0;\r\n"));
		assertTrue(mel.endsWith("\r\n}\r\n"));
	}

	@Test
	public void saveAsFbx() throws Exception {
		int frames = record();
		save("take", 2);
		waitFor("Motion capture data saved to 'e:/MSSEMC/Media files/other/'");
		String fbx = read("take.fbx");
		// Key times are expected to be multiples of 1924423250 per frame, and LocalTime ends one
		// step after the last key, at frames * 1924423250.
		long last = (frames - 1) * 1924423250L;
		assertTrue(fbx.contains("LocalTime: 0," + frames * 1924423250L + "\r\n"));
		assertTrue(fbx.contains("Channel: \"X\" {\r\n                    Default: 0\r\n"
				+ "                    KeyVer: 4004\r\n                    KeyCount: " + frames + "\r\n"));
		int x = fbx.indexOf(last + ",54.0,U,t,0,0,0,\r\n");
		int y = fbx.indexOf(last + ",18.0,U,t,0,0,0,\r\n");
		int z = fbx.indexOf(last + ",-36.0,U,t,0,0,0,\r\n");
		// The three channels must hold their last keys in X, Y, Z order.
		assertTrue(0 < x && x < y && y < z);
		assertTrue(fbx.endsWith("ReferenceTimeIndex: -1\r\n}\r\n"));
	}

	@Test
	public void saveAsAsfAmcStandingAndSitting() throws Exception {
		// The expected root line of the AMC file for each pose index, 0 then 1, that the test
		// picks from the pose list.
		String[] poses = { "root 0 18.4221 0 289.969 -88.0057 -288.846", "root 0 15.7769 0 -612.949 -92.0768 240.767" };
		for (int pose = 0; pose < 2; pose++) {
			int frames = record();
			save("pose" + pose, 3);
			waitFor("Select ASF/AMC Pose");
			((List) current()).setSelectedIndex(pose, true);
			display().commandAction(List.SELECT_COMMAND, current());
			waitFor("Motion capture data saved");
			assertTrue(read("pose" + pose + ".asf").startsWith("# AST/ASF file generated using VICON BodyLanguage\r\n"));
			String amc = read("pose" + pose + ".amc");
			assertTrue(amc.startsWith("#!OML:ASF I:\\Alex Sample's MoCap Phone\\Model1.ASF\r\n:FULLY-SPECIFIED\r\n:DEGREES\r\n1\r\n"));
			assertTrue(amc.contains((frames - 1) + "\r\nhead 54.0 18.0 -36.0\r\n" + poses[pose] + "\r\n"));
		}
	}

	@Test
	public void saveAsC3dWritesPoseAndMotionFiles() throws Exception {
		int frames = record();
		save("c3d", 0);
		waitFor("Motion capture data saved");
		byte[] pose = Files.readAllBytes(new File(SAVES, "c3d-pose.c3d").toPath());
		// The header, the 16 parameter blocks and 256 bytes of 16-byte records: 16 records, which
		// matches the last frame of 16 in bytes 8 and 9.
		assertEquals(512 + 16 * 512 + 256, pose.length);
		assertArrayEquals(new byte[] { 2, 0x50, 2, 0, 0, 0, 1, 0, 16, 0 }, Arrays.copyOf(pose, 10));
		byte[] motion = Files.readAllBytes(new File(SAVES, "c3d.c3d").toPath());
		// The motion file holds frames - 1 records of 16 bytes, and its header gives frames - 1 as
		// the last frame, low byte first.
		assertEquals(512 + 16 * (frames - 1) + 256, motion.length);
		assertEquals(frames - 1, (motion[8] & 0xff) + 256 * motion[9]);
		// records at rest come first, then the last one holds pitch 54, yaw 18 and roll -36
		byte[] rest = { 127, 0, 127, 0, 127, 0, 0, 0, 127, 0, 127, 0, 127, 0, 0, 0 };
		boolean atRest = false;
		for (int at = 512; at < 512 + 16 * (frames - 1); at += 16) {
			atRest |= Arrays.equals(rest, Arrays.copyOfRange(motion, at, at + 16));
		}
		assertTrue(atRest);
		// The last record is at index frames - 2. Its bytes come from the same formula: 54 gives
		// 234 * 255 / 360 = 165.75, so 165; 18 gives 140; -36 gives 102.
		assertArrayEquals(new byte[] { (byte) 165, 0, (byte) 140, 0, 102, 0, 0, 0 },
				Arrays.copyOfRange(motion, 512 + 16 * (frames - 2), 512 + 16 * (frames - 2) + 8));
	}

	@Test
	public void saveAlerts() throws Exception {
		record();
		// An empty name gives an alert, and no file is written.
		save("", 1);
		waitFor("Please enter a name for the file.");

		toCanvas();
		record();
		save("twice", 1);
		waitFor("Motion capture data saved");
		toCanvas();
		record();
		save("twice", 1);
		waitFor("The file 'twice.mel' already exists.");

		String home = System.getProperty("user.home");
		// user.home now points at a folder with no e:/MSSEMC tree, so the save finds no folder to
		// write to and alerts. The finally block puts it back so that later saves go under SAVES
		// again.
		System.setProperty("user.home", new File(home, "no-card").getPath());
		try {
			toCanvas();
			record();
			save("nowhere", 2);
			waitFor("Ensure the media has the following directory 'e:/MSSEMC/Media files/other/'");
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void helpOnCaptureSaveAndPoseScreensAndBack() throws Exception {
		toCanvas();
		press("Help");
		waitFor("Select 'Reset & Start' to go to frame #0");
		press("OK");
		waitUntil(() -> current() == canvas);
		record();
		press("Help");
		waitFor("Maya MEL usage");
		press("Back");
		waitFor("Save Mocap Data");
		save("help", 3);
		waitFor("Select ASF/AMC Pose");
		press("Help");
		waitFor("The motion capture data will be applied to the head.");
		press("OK");
		waitFor("Select ASF/AMC Pose");
		press("Back");
		waitFor("Save Mocap Data");
		press("Back");
		waitUntil(() -> current() == canvas);
	}
}
