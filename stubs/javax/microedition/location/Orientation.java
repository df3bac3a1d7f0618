/*
 * Stand-in for the phone's orientation sensor (JSR 179's Orientation, which no registry serves),
 * with only the members that the app calls. The system property "orientation", given as
 * AZIMUTH,PITCH,ROLL in degrees, stands for a phone with a sensor; it is read on every call, so a
 * changed value shows as motion. Without it the phone has no sensor.
 */
package javax.microedition.location;

public class Orientation {

	private float azimuth;
	private float pitch;
	private float roll;

	private Orientation(float azimuth, float pitch, float roll) {
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
	}

	public static Orientation getOrientation() throws LocationException {
		String value = System.getProperty("orientation");
		if (value == null) {
			throw new LocationException("No orientation sensor");
		}
		int first = value.indexOf(',');
		int second = value.indexOf(',', first + 1);
		return new Orientation(Float.parseFloat(value.substring(0, first)),
				Float.parseFloat(value.substring(first + 1, second)),
				Float.parseFloat(value.substring(second + 1)));
	}

	public float getCompassAzimuth() {
		return azimuth;
	}

	public float getPitch() {
		return pitch;
	}

	public float getRoll() {
		return roll;
	}
}
