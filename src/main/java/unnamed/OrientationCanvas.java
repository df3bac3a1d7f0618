/*
 * Shows yaw, roll and pitch as markers on three horizontal scales, taking the angles from
 * orientation sensor readings or, in manual mode, from keypad-set values. showNotify starts a
 * sampling thread that refreshes the angles about every 41 ms and asks for a repaint. paint then
 * draws the scales and, while recording, appends one sample to the caller's arrays. reset should
 * run before recording, as it clears the sample index and fixes the compass zero.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.location.Orientation;

/**
 * Canvas that shows yaw, roll and pitch on scales and records the samples
 * into the given arrays while recording is on.
 */
public final class OrientationCanvas extends Canvas implements Runnable {

	private boolean recording = false;
	private int sampleCount = 0;
	private int fps = 24;

	private float[] pitches;
	private float[] rolls;
	private float[] headings;

	private int manualPitch = 0;
	private int manualRoll = 0;
	private int manualYaw = 0;

	/**
	 * 18 divides both 180 and 90, so manual angles stay on multiples of 18 and the wrap checks hit
	 * the range ends exactly.
	 */
	private static int angleStep = 18;

	/**
	 * These stay NaN until the sampling thread first sets them, and paint records nothing while
	 * any angle is NaN.
	 */
	private float pitch = Float.NaN;
	private float roll = Float.NaN;
	private float yaw = 0;
	private float compassOffset = 0;

	private boolean sensorMode;
	/**
	 * paint stops recording once sampleCount reaches this, so each array needs at least maxSamples
	 * slots.
	 */
	private int maxSamples = 0;

	private boolean running = false;
	private Thread sampler = null;
	/**
	 * Computed once from fps with integer division: 1000 / 24 gives 41 ms.
	 */
	private final long frameDelayMs = 1000 / fps;

	private LocationProbe probe = null;

	/**
	 * The arrays are kept by reference and filled in place, so the caller reads the samples from
	 * its own arrays.
	 */
	public OrientationCanvas(String title, float pitches[], float rolls[],
			float headings[], boolean sensorMode, int maxSamples) {

		this.pitches = pitches;
		this.rolls = rolls;
		this.headings = headings;

		this.sensorMode = sensorMode;
		this.maxSamples = maxSamples;

		probe = LocationProbe.getInstance();
	}

	public final void reset(int maxSamples) {
		// A new recording overwrites the arrays from slot 0.
		sampleCount = 0;
		manualPitch = 0;
		manualRoll = 0;
		manualYaw = 0;
		if (sensorMode) {
			Orientation orientation = LocationProbe.getOrientationOrNull();
			// The azimuth read here becomes heading zero for every later yaw value. Without a
			// reading the previous zero stays.
			if (orientation != null) {
				compassOffset = orientation.getCompassAzimuth();
			}
		} else {
			compassOffset = 0;
		}
	}

	public final void setRecording(boolean value) {
		recording = value;
	}

	public final int getSampleCount() {
		return sampleCount;
	}

	protected final void showNotify() {
		running = true;
		// Each show starts a new sampling thread. Any older one ends at its next loop check, as
		// does this one once hideNotify clears the flag.
		sampler = new Thread(this);
		sampler.start();
	}

	protected final void hideNotify() {
		running = false;
	}

	public final void run() {
		// The identity check ends a thread replaced by a later showNotify, even if running is set
		// true again.
		while (running && sampler == Thread.currentThread()) {
			if (sensorMode) {
				Orientation orientation = LocationProbe.getOrientationOrNull();
				// Without a reading the last angles stay.
				if (orientation != null) {
					pitch = orientation.getPitch();
					roll = orientation.getRoll();
					// The azimuth is taken relative to the zero from reset and wrapped into
					// 0..360: azimuth 30 with offset 350 gives -320, then 40.
					yaw = orientation.getCompassAzimuth()
							- compassOffset;
					if (yaw < 0) {
						yaw += 360;
					}
				}
			} else {
				pitch = manualPitch;
				roll = manualRoll;
				yaw = manualYaw;
			}

			repaint();
			try {
				Thread.sleep(frameDelayMs);
			} catch (InterruptedException ex) {}
		}
	}

	protected final void paint(Graphics gc) {

		gc.setColor(0xa1, 0xa1, 0xa1);
		gc.fillRect(0, 0, getWidth(), getHeight());

		gc.setColor(0x00, 0x00, 0x00);
		gc.drawString("  .ry", 0, 15, Graphics.TOP | Graphics.LEFT);
		gc.drawString("-180", 50 + 1, 20, Graphics.TOP | Graphics.LEFT);
		gc.drawString("0", 50 + (getWidth() - 50) / 2, 20,
				Graphics.TOP | Graphics.HCENTER);
		gc.drawString("+180", getWidth(), 20, Graphics.TOP | Graphics.RIGHT);
		drawScale(gc, -180, 180, 15, 60, 20, 50, 2);//green
		float scaleTick = 0;
		if (sensorMode) {
			// show the heading in the range -180..180
			scaleTick = yaw > 180 ? yaw - 360 : yaw;
		} else {
			scaleTick = manualYaw;
		}
		double scale = 100.0;
		// Maps -180..180 onto the width right of the 50-pixel label column; multiplying and
		// dividing by scale cancel. With width 240, angle 0 gives 50 + 180*190/360 = 145.
		int x = 50 + (int) ((scaleTick + 180.0) * scale * (getWidth() - 50) / 360 / scale);
		gc.setColor(0x00, 0x00, 0x00);
		gc.fillRect(x - 2 - 1, 20 - 2, 2 + 1 + 2, 2 + 1 + 2);

		gc.setColor(0x00, 0x00, 0x00);
		gc.drawString("  .rz", 0, 50, Graphics.TOP | Graphics.LEFT);
		gc.drawString("-180", 50 + 1, 55, Graphics.TOP | Graphics.LEFT);
		gc.drawString("0", 50 + (getWidth() - 50) / 2, 55,
				Graphics.TOP | Graphics.HCENTER);
		gc.drawString("+180", getWidth(), 55, Graphics.TOP | Graphics.RIGHT);
		drawScale(gc, -180, 180, 15, 60, 55, 50, 3);//blue
		if (sensorMode) {
			scaleTick = roll;
		} else {
			scaleTick = manualRoll;
		}
		scale = 100.0;
		x = 50 + (int) ((scaleTick + 180.0) * scale * (getWidth() - 50) / 360 / scale);
		gc.setColor(0x00, 0x00, 0x00);
		gc.fillRect(x - 2 - 1, 55 - 2, 2 + 1 + 2, 2 + 1 + 2);

		gc.setColor(0x00, 0x00, 0x00);
		gc.drawString("  .rx", 0, 85, Graphics.TOP | Graphics.LEFT);
		gc.drawString("-90", 50 + 1, 90, Graphics.TOP | Graphics.LEFT);
		gc.drawString("0", 50 + (getWidth() - 50) / 2, 90,
				Graphics.TOP | Graphics.HCENTER);
		gc.drawString("+90", getWidth(), 90, Graphics.TOP | Graphics.RIGHT);
		drawScale(gc, -90, 90, 10, 30, 90, 50, 1);//red
		if (sensorMode) {
			scaleTick = pitch;
		} else {
			scaleTick = manualPitch;
		}
		scale = 100.0;
		// Pitch spans only 180 degrees: pitch 45 on width 240 gives 50 + 135*190/180 = 192.
		x = 50 + (int) ((scaleTick + 90.0) * scale * (getWidth() - 50) / 180 / scale);
		gc.setColor(0x00, 0x00, 0x00);
		gc.fillRect(x - 2 - 1, 90 - 2, 2 + 1 + 2, 2 + 1 + 2);

		gc.setColor(0x00, 0x00, 0x7f);
		gc.drawString("Frame " + sampleCount, 120, 140,
				Graphics.TOP | Graphics.HCENTER);
		gc.drawString(fps + " fps", 120, 180, Graphics.TOP | Graphics.HCENTER);

		// Stop data collection once the sample buffers are full.
		if (sampleCount >= maxSamples) {
			setRecording(false);
		}

		// Store the current sample while recording.
		if (recording
				&& !Float.isNaN(roll)
				&& !Float.isNaN(pitch)
				&& !Float.isNaN(yaw)) {
			pitches[sampleCount] = pitch;
			rolls[sampleCount] = roll;
			headings[sampleCount] = yaw;

			sampleCount++;
		}
	}

	/**
	 * Tick positions use (tick + scaleMax) / (2 * scaleMax), which assumes scaleMin is -scaleMax.
	 * For -180..180 this draws 25 minor ticks every 15 and 7 major ticks every 60. A colorNo
	 * outside 1..3 keeps the current colour.
	 */
	private void drawScale(Graphics gc,
			int scaleMin, int scaleMax, int minorStep, int majorStep,
			int scaleY, int scaleX, int colorNo) {
		if (colorNo == 1) {
			gc.setColor(0xff, 0x00, 0x00);      // red
		} else if (colorNo == 2) {
			gc.setColor(0x00, 0xff, 0x00);      // green
		} else if (colorNo == 3) {
			gc.setColor(0x00, 0x00, 0xff);      // blue
		}

		gc.drawLine(scaleX, scaleY, getWidth(), scaleY);
		for (int tick = scaleMin; tick <= scaleMax; tick += minorStep) {
			int xPos = scaleX
					+ (int) ((tick + scaleMax) * 100.0 * (getWidth() - scaleX)
					/ (scaleMax * 2) / 100.0);
			gc.drawLine(xPos, scaleY - 3, xPos, scaleY + 3);
		}
		for (int tick = scaleMin; tick <= scaleMax; tick += majorStep) {
			int xPos = scaleX
					+ (int) ((tick + scaleMax) * 100.0 * (getWidth() - scaleX)
					/ (scaleMax * 2) / 100.0);
			gc.drawLine(xPos, scaleY - 5, xPos, scaleY + 5);
		}
	}

	/*
	 * Manual mode keys: 1/3 change yaw, 4/6 change roll, 7/9 change pitch.
	 * Values wrap around at the ends of their range.
	 */
	public final void keyPressed(int keyCode) {
		// Other keys are ignored, and the new value shows on the thread's next repaint. Example:
		// yaw at 162 goes to 180 on key 3, and a further press wraps it to -180.
		switch (keyCode) {
			case '1':
				if (manualYaw > -180) {
					manualYaw -= angleStep;
				} else if (manualYaw <= -180) {
					manualYaw = 180;
				}
				break;
			case '3':
				if (manualYaw < 180) {
					manualYaw += angleStep;
				} else if (manualYaw >= 180) {
					manualYaw = -180;
				}
				break;
			case '4':
				if (manualRoll > -180) {
					manualRoll -= angleStep;
				} else if (manualRoll <= -180) {
					manualRoll = 180;
				}
				break;
			case '6':
				if (manualRoll < 180) {
					manualRoll += angleStep;
				} else if (manualRoll >= 180) {
					manualRoll = -180;
				}
				break;
			case '7':
				if (manualPitch > -90) {
					manualPitch -= angleStep;
				} else if (manualPitch <= -90) {
					manualPitch = 90;
				}
				break;
			case '9':
				if (manualPitch < 90) {
					manualPitch += angleStep;
				} else if (manualPitch >= 90) {
					manualPitch = -90;
				}
				break;
		}
	}
}
