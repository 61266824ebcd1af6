/*
 * Turns a packed image resource into an Image. It checks a six-byte "sepng" plus newline header,
 * then reads two little-endian lengths. The file stores the second part of the image bytes before
 * the first, and the method rebuilds them in order. It returns null when the header does not
 * match.
 */
package com.game.base;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {
	public static final Image loadImage(String fileName) throws IOException {
		ResourceReader in = new ResourceReader(fileName);
		Image obj = null;
		if ((in.readUnsignedByte() == 's')
				&& (in.readUnsignedByte() == 'e')
				&& (in.readUnsignedByte() == 'p')
				&& (in.readUnsignedByte() == 'n')
				&& (in.readUnsignedByte() == 'g')
				&& (10 == in.readUnsignedByte())) {
			int dataSize1 = in.readInt();
			int dataSize2 = in.readInt();
			int dataSize = dataSize1 + dataSize2;
			byte[] data = new byte[dataSize];
			// The first stored block holds the last dataSize2 bytes, so it is placed after the
			// first dataSize1 bytes before the second block fills the front.
			new DataInputStream(in.getStream()).readFully(data, dataSize1, dataSize2);
			new DataInputStream(in.getStream()).readFully(data, 0, dataSize1);
			obj = Image.createImage(data, 0, dataSize);
		}
		in.close();
		return obj;
	}
}
