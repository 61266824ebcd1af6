/*
 * Keeps one static GoodsTable of item data that the goods classes query by item id and column. The
 * table is null until load runs, so load must come before any lookup.
 */
package com.se.game.goods;

import java.io.IOException;

import com.game.base.ResourceReader;

public final class GoodsTables {
	public static GoodsTable table;

	public static final void load(String fname) throws IOException {
		ResourceReader in = new ResourceReader(fname);
		table = new GoodsTable();
		table.load(in);
		in.close();
	}

	public static final int getValue(int rows, int cols) {
		return table.getValue(rows, cols);
	}

	public static final String getName(int rows, int cols) {
		return table.getName(rows, cols);
	}
}
