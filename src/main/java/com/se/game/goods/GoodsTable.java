/*
 * Two-part table read from a ResourceReader: a short count and that many compact-length strings,
 * then a short row count and rows of compact integers. Each row starts with a byte holding its
 * length plus one. A length byte of 0 or 1 leaves that row null, and a zero name count leaves
 * names null.
 */
package com.se.game.goods;

import java.io.IOException;

import com.game.base.ResourceReader;

public final class GoodsTable {
	String[] names;
	short[][] rows;

	public final void clear() {
		if (this.names != null) {
			for (int i = 0; i < this.names.length; i++) {
				if (names[i] != null) {
					names[i] = null;
				}
			}
			names = null;
		}
		if (rows == null)
			return;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				rows[i] = null;
			}
		}
		rows = null;
	}

	public final void load(ResourceReader in) throws IOException {
		short row_count;
		if ((row_count = in.readShort()) > 0) {
			names = new String[row_count];
			for (int i = 0; i < row_count; i++) {
				names[i] = in.readLengthPrefixedString();
			}
		}
		row_count = in.readShort();
		rows = new short[row_count][];
		for (int i = 0; i < row_count; i++) {
			int row_length;
			// For example, a length byte of 4 gives 3 values.
			if ((row_length = in.readUnsignedByte() - 1) > 0) {
				rows[i] = new short[row_length];
				for (int j = 0; j < row_length; j++) {
					rows[i][j] = ((short) in.readCompactInt());
				}
			}
		}
	}

	public final int getValue(int rows, int cols) {
		// The parameter shadows the field, so this.rows is needed.
		return this.rows[rows][cols];
	}

	public final String getName(int rows, int cols) {
		// The cell's value is used as an index into names.
		return names[this.rows[rows][cols]];
	}
}
