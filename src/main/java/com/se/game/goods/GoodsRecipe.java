/*
 * Crafting recipes stored as GoodsTable rows. Column 0 is the filter category, column 1 the
 * product item id and column 5 the material count, and from column 6 onward (id, count) pairs list
 * each material. Methods check a bag for materials and room for the product, and remove materials
 * scaled by the number of crafts.
 */
package com.se.game.goods;

import java.io.IOException;

import com.game.base.ResourceReader;

public final class GoodsRecipe extends GoodsList {
	GoodsTable parts = new GoodsTable();

	public GoodsRecipe(String fname) throws IOException {
		ResourceReader in = new ResourceReader(fname);
		parts.load(in);
		in.close();
		resetFilter();
	}

	public final void clear() {
		if (parts != null) {

			parts.clear();
			parts = null;
		}

		resetFilter();
	}

	final int getValue(int i) {
		return parts.getValue(i, 0);
	}

	final int getTotal() {
		return parts.rows.length;
	}

	public final int getValue(int i, int j) {
		return parts.getValue(i, j);
	}

	public final int getMaterialId(int i, int j) {
		// Material j's id sits at column 6+2j and its count right after it.
		return parts.getValue(i, 6 + j * 2);
	}

	public final int getMaterialCount(int i, int j) {
		return parts.getValue(i, 6 + j * 2 + 1);
	}

	public final int getEntry(int i, int j) {
		// Turns a grid cell into a recipe row, or -1 when the cell is empty.
		return mapIndex(i + j * width);
	}

	public final boolean hasParts(GoodsBag bag, int index, int count) {
		// Each material is needed count times over; needing 2 per craft for 3 crafts requires 6.
		for (int i = 0; i < getValue(index, 5); i++)
			if (getMaterialCount(index, i) * count > bag
					.countOf(getMaterialId(index, i)))
				return false;
		return true;
	}

	public final void consumeParts(GoodsBag bag, int index, int count) {
		// No availability check happens here; removeItems takes whatever is present.
		for (int i = 0; i < getValue(index, 5); i++)
			bag.removeItems(getMaterialId(index, i),
					getMaterialCount(index, i) * count);
	}

	public final boolean hasSpace(GoodsBag bag, int index, int count) {
		// checkAdd returns 1 or 2 when the product fits.
		return bag.checkAdd(getValue(index, 1), count) > 0;
	}
}
