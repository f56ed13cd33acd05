/*
 * Reads and writes big-endian int and long values at a byte offset within an array, most
 * significant byte first; no bounds check is made, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.calvator.util;

public abstract class ByteArrayUtils {

	public static int readInt(byte[] buf, int offset) {
		int ch1 = buf[offset] & 0xFF;
		int ch2 = buf[offset + 1] & 0xFF;
		int ch3 = buf[offset + 2] & 0xFF;
		int ch4 = buf[offset + 3] & 0xFF;
		// Each byte is masked to 0-255 before shifting, so bytes 0x00,0x00,0x01,0x02 give 258 and
		// 0xFF,0xFF,0xFF,0xFF gives -1.
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	public static long readLong(byte[] buf, int offset) {
		// The top byte needs no mask because its sign-extended bits shift out past bit 63.
		return (((long) buf[offset]) << 56) +
			((long) (buf[offset + 1] & 0xFF) << 48) +
			((long) (buf[offset + 2] & 0xFF) << 40) +
			((long) (buf[offset + 3] & 0xFF) << 32) +
			((long) (buf[offset + 4] & 0xFF) << 24) +
			((buf[offset + 5] & 0xFF) << 16) +
			((buf[offset + 6] & 0xFF) << 8) +
			((buf[offset + 7] & 0xFF) << 0);
	}

	public static void writeInt(byte[] buf, int offset, int v) {
		write(buf, offset, v >>> 24 & 0xFF);
		write(buf, offset + 1, v >>> 16 & 0xFF);
		write(buf, offset + 2, v >>> 8 & 0xFF);
		write(buf, offset + 3, v >>> 0 & 0xFF);
	}

	public static void writeLong(byte[] buf, int offset, long v) {
		write(buf, offset, (int)(v >>> 56) & 0xFF);
		write(buf, offset + 1, (int)(v >>> 48) & 0xFF);
		write(buf, offset + 2, (int)(v >>> 40) & 0xFF);
		write(buf, offset + 3, (int)(v >>> 32) & 0xFF);
		write(buf, offset + 4, (int)(v >>> 24) & 0xFF);
		write(buf, offset + 5, (int)(v >>> 16) & 0xFF);
		write(buf, offset + 6, (int)(v >>> 8) & 0xFF);
		write(buf, offset + 7, (int)(v >>> 0) & 0xFF);
	}

	private static void write(byte[] buf, int offset, int v) {
		buf[offset] = (byte)v;
	}
	
}
