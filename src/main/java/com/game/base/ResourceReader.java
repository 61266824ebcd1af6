/*
 * Reads binary and text data from a bundled resource stream, and stores or fetches single
 * byte-array records in the MIDP record store. Multi-byte numbers are little-endian, strings are
 * UTF-8, and space bytes are dropped from fixed-length strings. The reader owns one stream, which
 * close() releases; no read may follow it.
 */
package com.game.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceReader {
	/**
	 * Null after close(); every read method uses it directly.
	 */
	private InputStream in;

	/**
	 * The lookup goes through String's Class object, so the name resolves the way
	 * Class.getResourceAsStream resolves it for that class.
	 */
	public ResourceReader(String path) {
		in = path.getClass().getResourceAsStream(path);
	}

	public final String readLine() throws IOException {
		String enc = "UTF-8";
		int b = -1;
		// Stays 1 while only spaces have been seen, so a line break in that state is treated as
		// the end of a blank line.
		int blankFlag = 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (true) {
			if (b == -1) {
				b = in.read();
				if (b == -1)
					return null;
			} else {
				b = in.read();
			}
			if (b == -1) {
				break;
			}

			// A CR or LF either discards a blank line or ends the current one. A CRLF pair
			// therefore ends the line at CR, and the next call skips the LF as an empty line. For
			// example, "  \n\r\nab c\n" returns "ab c".
			if ((b == 10) || (b == 13)) {
				if (blankFlag != 0) {
					// Resetting b to -1 means the next read checks for end of stream, so trailing
					// blank lines yield null rather than an empty string.
					b = -1;
					out.reset();
				} else
					break;
			} else {
				if (b != 32)
					blankFlag = 0;
				out.write(b);
			}
		}
		byte[] lineBuffer = out.toByteArray();
		out.reset();
		out.close();
		return new String(lineBuffer, enc);
	}

	public final void close() throws IOException {
		in.close();
		in = null;
	}

	public final void skip(int n) throws IOException {
		in.skip(n);
	}

	public final int readUnsignedByte() throws IOException {
		int value;
		if ((value = in.read()) < 0)
			value += 256;
		return value;
	}

	public final short readShort() throws IOException {
		// Low byte first, so bytes 0x34 0x12 give 0x1234.
		return (short) ((readUnsignedByte() & 0xff) | ((readUnsignedByte() & 0xff) << 8));
	}

	public final int readInt() throws IOException {
		return (int) ((readUnsignedByte() & 0xff)
				| ((readUnsignedByte() & 0xff) << 8)
				| ((readUnsignedByte() & 0xff) << 16) | ((readUnsignedByte() & 0xff) << 24));
	}

	public final InputStream getStream() {
		return in;
	}

	public final String readString(int lenght) throws IOException {
		int c;
		String enc = "UTF-8";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < lenght; i++) {
			// Every space byte is dropped but still counted toward the length, so 4 bytes "ab c"
			// give "abc".
			if ((c = readUnsignedByte()) != 32) {
				out.write(c);
			}
		}
		byte[] lineBuffer = out.toByteArray();
		out.reset();
		out.close();
		return new String(lineBuffer, enc);
	}

	public final int readCompactInt() throws IOException {
		int b1;
		// Values 0–127 fit in one byte.
		if ((b1 = readUnsignedByte()) < 128)
			return b1;
		int b2;
		// A second byte of 0 marks a negative one-byte value: 0xFF followed by 0 gives -1. A
		// second byte of 1 keeps b1 as 128–255.
		if ((b2 = readUnsignedByte()) == 0)
			return (byte) b1;
		else if (b2 == 1)
			return b1;
		// Otherwise 7 low bits come from b1 and the rest from b2. For example, 0x85 followed by 2
		// gives 5 | 256 = 261.
		return (int) ((b1 & 0x7f) | (b2 << 7));
	}

	public final String readLengthPrefixedString() throws IOException {
		return readString(readCompactInt());
	}

	public static final short toShort(byte b1, byte b2) {
		// The masks stop the sign of b1 from spreading into the high byte.
		return (short) ((b1 & 0xff) | ((b2 << 8) & 0xff00));
	}

	public static final int toInt(byte b1, byte b2, byte b3, byte b4) {
		return (int) ((b1 & 0xff) | ((b2 << 8) & 0xff00)
				| ((b3 << 16) & 0xff0000) | ((b4 << 24) & 0xff000000));
	}

	public static final byte[] loadRecord(String recordName)
			throws RecordStoreException {
		RecordStore rs = null;
		// The false flag means no store is created, so a missing store raises
		// RecordStoreException. The data always lives in record id 1.
		rs = RecordStore.openRecordStore(recordName, false);

		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	public static final void saveRecord(String recordName, byte[] data, int len) {
		try {
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(recordName, true);
			try {
				// In a new store the added record becomes id 1, and setRecord then writes the same
				// data again. Any RecordStoreException is swallowed, so the caller gets no signal
				// that the save failed.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, len);
				}
				rs.setRecord(1, data, 0, len);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}
}
