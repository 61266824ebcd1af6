package com.se.game.goods;

import java.io.IOException;

import com.game.base.ResourceReader;

/**
 * Crafting recipes, one table row per recipe. Column 1 is the product, column 5 the number of
 * ingredients, and from column 6 on, pairs of ingredient id and amount per crafted item.
 */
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

	public final int getPartId(int i, int j) {
		return parts.getValue(i, j);
	}

	/**
	 * Despite the names, this returns the ingredient id and getPartCount returns the amount
	 * needed.
	 */
	public final int getPartAmount(int i, int j) {
		return parts.getValue(i, 6 + j * 2);
	}

	public final int getPartCount(int i, int j) {
		return parts.getValue(i, 6 + j * 2 + 1);
	}

	public final int getSelectedIndex2() {
		return getSelectedIndex();
	}

	public final int getSlotIndex(int i, int j) {
		return mapIndex(i + j * width);
	}

	public final boolean hasParts(GoodsBag bag, int index, int count) {
		for (int i = 0; i < getPartId(index, 5); i++)
			if (getPartCount(index, i) * count > bag
					.countOf(getPartAmount(index, i)))
				return false;
		return true;
	}

	public final void consumeParts(GoodsBag bag, int index, int count) {
		for (int i = 0; i < getPartId(index, 5); i++)
			bag.removeItems(getPartAmount(index, i),
					getPartCount(index, i) * count);
	}

	public final boolean hasCount(GoodsBag bag, int index, int count) {
		// True when the bag has room for count of the product.
		return bag.checkAdd(getPartId(index, 1), count) > 0;
	}

	// The names GameScene uses for these members.
	public final int getEntry(int i, int j) { return getSlotIndex(i, j); }
	public final int getValue(int i, int j) { return getPartId(i, j); }
	public final int getMaterialId(int i, int j) { return getPartAmount(i, j); }
	public final int getMaterialCount(int i, int j) { return getPartCount(i, j); }
	public final boolean hasSpace(GoodsBag bag, int index, int count) { return hasCount(bag, index, count); }
}
