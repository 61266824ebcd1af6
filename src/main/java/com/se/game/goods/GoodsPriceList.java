/*
 * Shop list loaded from a resource that holds a little-endian count followed by that many item
 * ids. Prices come from GoodsTables column 3 and are scaled by a percentage discount. Buying and
 * refunding move the shared gold total and items through a GoodsBag.
 */
package com.se.game.goods;

import java.io.IOException;

import com.game.base.ResourceReader;

public final class GoodsPriceList extends GoodsList {
	short slotCount;

	/**
	 * Holds item ids, not amounts; they index GoodsTables.
	 */
	short[] prices;

	final int getValue(int i) {
		return GoodsTables.getValue(prices[i], 0);
	}

	final int getTotal() {
		return slotCount;
	}

	public GoodsPriceList(String fname) throws IOException {
		ResourceReader in = new ResourceReader(fname);
		slotCount = in.readShort();
		// A zero or negative count leaves the array null.
		if (slotCount > 0) {
			prices = new short[slotCount];
			for (int i = 0; i < slotCount; i++)
				prices[i] = in.readShort();
		}
		in.close();
		resetFilter();
	}

	public final void clear() {
		if (prices != null) {
			prices = null;
		}
		resetFilter();
	}

	public final boolean canAfford(int count, int discount) {
		// Multiplying before dividing keeps the fraction. For example, 3 items at 50 with discount
		// 80 cost 3*50*80/100 = 120.
		return GoodsBag.gold >= count
				* GoodsTables.getValue(getSelectedId(), 3) * discount / 100;
	}

	public final void buy(GoodsBag bag, int count, int discount) {
		// No affordability or space check happens here, and the return value of addItems is not
		// used.
		bag.addGold(-(count * GoodsTables.getValue(getSelectedId(), 3) * discount / 100));
		bag.addItems(getSelectedId(), count);
	}

	public final void refund(GoodsBag bag, int count, int discount) {
		// Price and item come from the bag's selection, not this list's.
		bag.addGold(count
				* GoodsTables.getValue(bag.getSelectedId(), 3)
				* discount / 100);
		bag.useItem(count);
	}

	public final int getSelectedId() {
		return prices[getSelectedIndex()];
	}

	public final int getItemId(int i, int j) {
		int index = mapIndex(i + j * width);
		if ((index >= 0) && (index < slotCount)) {
			return prices[index];
		}
		return -1;
	}
}
