package jp.co.vallato.studuino.icon.util;

/**
 * Converts values to and from the little-endian bytes of the .ipd program file.
 */
public class BitConverter {

	/**
	 * 4 bytes, lowest first: 0x201 gives 01 02 00 00.
	 */
	public static byte[] GetBytes(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * 1 byte: 1 for true, 0 for false.
	 */
	public static byte[] GetBytes(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	/**
	 * Reads 4 bytes from pos, lowest first.
	 */
	public static int ToInt32(byte[] value, int pos) {
		return (value[pos] & 0xff) | (value[pos + 1] & 0xff) << 8 | (value[pos + 2] & 0xff) << 16 | (value[pos + 3] & 0xff) << 24;
	}
}
