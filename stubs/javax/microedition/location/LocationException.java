/*
 * Stand-in for JSR 179's LocationException, which no registry serves: thrown by the Orientation
 * stand-in when the phone has no orientation sensor.
 */
package javax.microedition.location;

public class LocationException extends Exception {

	public LocationException(String message) {
		super(message);
	}
}
