package unnamed;

/**
 * The fixed blocks of a Vicon C3D file in Intel byte order, and the point coordinates of one
 * frame. The same header serves the pose file and the motion file; the caller sets its last frame.
 */
public final class C3dWriter {

	/**
	 * The 512-byte header block: parameters from block 2, 2 points a frame, no analog data, first
	 * frame 1, scale 1.0 (positive, so integer point data), data from block 18, 24 frames a second.
	 * Bytes 8 and 9 hold the last frame, low byte first, and are set before each write.
	 */
	public byte[] header = new byte[512];

	/**
	 * One 512-byte block of the parameter section, written 16 times after the header in the pose
	 * file: the section header says 16 blocks and an Intel processor, and no group follows.
	 */
	public byte[] parameterBlock = new byte[512];

	public C3dWriter() {
		header[0] = 2;
		header[1] = 0x50;
		header[2] = 2;
		header[6] = 1;
		// 1.0f
		header[14] = (byte) 0x80;
		header[15] = 0x3f;
		header[16] = 18;
		// 24.0f
		header[22] = (byte) 0xc0;
		header[23] = 0x41;

		parameterBlock[0] = 1;
		parameterBlock[1] = 0x50;
		parameterBlock[2] = 16;
		parameterBlock[3] = 84;
	}

	/**
	 * Takes the rotations in X, Z, Y order, in degrees, and gives the coordinates in that order.
	 * Each angle is brought into -180..180, so a yaw of 0..360 from the sensor and -180..180 from
	 * the keys agree, and -180..180 maps onto 0..255.
	 */
	public static int[] toCoordinates(float x, float z, float y) {
		float[] angles = { x, z, y };
		int[] coordinates = new int[3];
		for (int i = 0; i < 3; ++i) {
			float angle = angles[i] > 180 ? angles[i] - 360 : angles[i];
			coordinates[i] = (int) ((angle + 180) * 255 / 360);
		}
		return coordinates;
	}
}
