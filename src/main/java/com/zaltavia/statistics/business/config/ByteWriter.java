package com.zaltavia.statistics.business.config;

/**
 * The buffer is sized once. It never grows, and writing past its end throws
 * ArrayIndexOutOfBoundsException.
 */
public class ByteWriter {
	private byte[] buffer;
	private int position = 0;

	public ByteWriter(final int n) {
		this.buffer = new byte[n];
	}

	// Writes a one-byte length followed by the bytes themselves.
	public void writeLengthPrefixed(final byte[] array) {
		final int length = array.length;
		// The length is cast to a byte. Lengths above 127 read back negative as a signed byte, and
		// 300 is stored as 44.
		buffer[position] = (byte)length;
		position += 1;
		System.arraycopy(array, 0, buffer, position, length);
		position += length;
	}

	public int getPosition() {
		return this.position;
	}

	public byte[] getBuffer() {
		return this.buffer;
	}

	public void writeByte(final byte b) {
		buffer[position] = b;
		position += 1;
	}

	// Writes into a fixed-width slot of n bytes; shorter input leaves the rest zeroed, longer input is cut.
	public void writeBytesPadded(final byte[] array, final int n) {
		final int length = array.length;
		if (length < n) {
			System.arraycopy(array, 0, this.buffer, this.position, length);
		} else {
			System.arraycopy(array, 0, this.buffer, this.position, n);
		}
		position += n;
	}
}
