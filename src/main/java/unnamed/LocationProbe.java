/*
 * Checks whether the location API and its orientation readings can be used, turning a
 * LocationException from Orientation.getOrientation into null or false.
 */
package unnamed;

import javax.microedition.location.LocationException;
import javax.microedition.location.Orientation;

public final class LocationProbe {

	private static LocationProbe instance = null;

	public static LocationProbe getInstance() {
		// A null instance is checked again on every call, so a missing or empty property keeps
		// returning null.
		if (instance == null) {
			String property = System.getProperty("microedition.location.version");
			if (property != null && !"".equals(property)) {
				instance = new LocationProbe();
			} else {
				instance = null;
			}
		}
		return instance;
	}

	public static Orientation getOrientationOrNull() {
		try {
			return Orientation.getOrientation();
		} catch (LocationException ex) {
			return null;
		}
	}

	public static boolean isOrientationSupported() {
		boolean orientation;
		try {
			Orientation.getOrientation();
			orientation = true;
		} catch (LocationException ex) {
			orientation = false;
		}
		return orientation;
	}

}
