/*
 * Inventory of item stacks held in parallel slot arrays, packed at indices 0..slotCount-1, plus
 * one gold total shared by every bag. Stack limits come from GoodsTables column 5, the per-slot
 * extras length from column 6, and the category used for filtering from column 0. Adds check room
 * first, then top up existing stacks before opening new slots. Removals shift later slots down and
 * call normalize so the GoodsList cursor stays within the shrunken list. save and load write the
 * whole bag to record "bag"+index.
 */
package com.se.game.goods;

import javax.microedition.rms.RecordStoreException;

import com.game.base.ResourceReader;

public final class GoodsBag extends GoodsList {
	/**
	 * Length of the slot arrays as allocated by reset.
	 */
	short maxSlots;
	short slotCount;

	short[] itemIds;
	short[] itemAmounts;
	/**
	 * Extra per-slot values; null when the item has none.
	 */
	short[][] itemExtras;

	/**
	 * Entries are item ids passed to countOf; -1 marks an unused entry.
	 */
	short[] slotIndex;
	byte indexCount;

	/**
	 * Static, so every bag and GoodsPriceList read and change the same total.
	 */
	public static int gold = 0;

	final int getValue(int i) {
		return GoodsTables.getValue(itemIds[i], 0);
	}

	final int getTotal() {
		return slotCount;
	}

	public final int getGold() {
		return gold;
	}

	public final void setGold(int gold) {
		GoodsBag.gold = gold;
	}

	public final void addGold(int num) {
		gold += num;
		// Clamped at zero, so a cost larger than the balance leaves 0.
		if (gold < 0)
			gold = 0;
	}

	public final void save(int index) {
		// Layout: 4 bytes of gold, 2 bytes of slotCount, then per slot 2 bytes of id, 2 bytes of
		// amount, 1 extras-count byte and 2 bytes per extra. Two slots, one with 3 extras, take
		// 6+10+6 = 22 bytes.
		int size = 6 + slotCount * 5;
		for (int i = 0; i < slotCount; i++)
			if (itemExtras[i] != null)
				size += itemExtras[i].length * 2;
		byte[] data = new byte[size];
		int dataIndex = 0;
		data[(dataIndex++)] = (byte) (gold & 0xFF);
		data[(dataIndex++)] = (byte) (gold >> 8 & 0xFF);
		data[(dataIndex++)] = (byte) (gold >> 16 & 0xFF);
		data[(dataIndex++)] = (byte) (gold >> 24 & 0xFF);
		data[(dataIndex++)] = (byte) (slotCount & 0xFF);
		data[(dataIndex++)] = (byte) (slotCount >> 8 & 0xFF);
		for (int i = 0; i < slotCount; i++) {
			data[(dataIndex++)] = (byte) (itemIds[i] & 0xFF);
			data[(dataIndex++)] = (byte) (itemIds[i] >> 8 & 0xFF);
			data[(dataIndex++)] = (byte) (itemAmounts[i] & 0xFF);
			data[(dataIndex++)] = (byte) (itemAmounts[i] >> 8 & 0xFF);
			if (itemExtras[i] != null) {
				data[(dataIndex++)] = (byte) itemExtras[i].length;
				for (int j = 0; j < itemExtras[i].length; j++) {
					data[(dataIndex++)] = (byte) (itemExtras[i][j] & 0xFF);
					data[(dataIndex++)] = (byte) (itemExtras[i][j] >> 8 & 0xFF);
				}
			} else {
				data[(dataIndex++)] = 0;
			}
		}
		ResourceReader.saveRecord(new StringBuffer().append("bag").append(index)
				.toString(), data, size);
	}

	public final void load(int index) throws RecordStoreException {
		byte[] data = ResourceReader.loadRecord(new StringBuffer().append("bag")
				.append(index).toString());
		int dataIndex = 0;
		// Java evaluates arguments left to right, so the dataIndex++ calls consume bytes in stored
		// order.
		gold = ResourceReader.toInt(data[(dataIndex++)],
				data[(dataIndex++)], data[(dataIndex++)],
				data[(dataIndex++)]);
		slotCount = ResourceReader.toShort(data[(dataIndex++)],
				data[(dataIndex++)]);
		// The slot arrays must already hold at least the saved slotCount; reset allocates
		// maxSlots.
		for (int i = 0; i < slotCount; i++) {
			itemIds[i] = ResourceReader.toShort(data[(dataIndex++)],
					data[(dataIndex++)]);
			itemAmounts[i] = ResourceReader.toShort(data[(dataIndex++)],
					data[(dataIndex++)]);
			byte item_count = data[(dataIndex++)];
			if (item_count > 0) {
				if (itemExtras[i] != null)
					itemExtras[i] = null;
				itemExtras[i] = new short[item_count];
				for (int j = 0; j < item_count; j++) {
					itemExtras[i][j] = ResourceReader.toShort(data[(dataIndex++)],
							data[(dataIndex++)]);
				}
			}
		}
	}

	/**
	 * An indexsize of 0 leaves slotIndex null, which is safe because every loop over it is bounded
	 * by indexCount.
	 */
	public GoodsBag(int maxslot, int indexsize) {
		maxSlots = (short) maxslot;
		indexCount = (byte) indexsize;
		if (indexsize > 0)
			slotIndex = new short[indexCount];
		reset();
	}

	public final void reset() {
		clear();
		itemIds = (new short[maxSlots]);
		itemAmounts = (new short[maxSlots]);
		itemExtras = (new short[maxSlots][]);
		for (int i = 0; i < indexCount; i++)
			slotIndex[i] = -1;
		slotCount = 0;
		// Also resets the cursor to the first entry.
		setFilter(-1);
	}

	/**
	 * Afterward the arrays are null, so reset must run before the bag holds items again.
	 */
	public final void clear() {
		if (itemIds != null) {
			itemIds = null;
		}
		if (itemAmounts != null) {
			itemAmounts = null;
		}
		if (itemExtras != null) {
			for (int i = 0; i < itemExtras.length; i++)
				if (itemExtras[i] != null) {
					itemExtras[i] = null;
				}
			itemExtras = null;
		}
		resetFilter();
	}

	public final int countItem(int index) {
		return countOf(slotIndex[index]);
	}

	protected final void pruneEmpty() {
		for (int i = 0; i < indexCount; i++)
			if ((slotIndex[i] >= 0) && (countItem(i) <= 0)) {
				slotIndex[i] = -1;
			}
	}

	final void normalize() {
		// After a slot disappears, a cursor at the old last entry would point past the end. With 5
		// entries and the cursor at 4, removing one makes the size 4, so the cursor moves up to 3.
		if (getIndex() >= getSize()) {
			moveUp(1);
		}
		pruneEmpty();
	}

	public final boolean useItem(int count) {
		boolean res = useSelected(count);
		normalize();
		return res;
	}

	public final void removeCurrent() {
		removeSelected();
		normalize();
	}

	public final boolean removeItems(int itemid, int amount) {
		boolean res = removeAmount(itemid, amount);
		normalize();
		return res;
	}

	public final int getItemId(int i, int j) {
		// i is the column and j the row of the visible grid; the cell then maps through the scroll
		// offset and filter.
		int index = mapIndex(i + j * width);

		if ((index >= 0) && (index < slotCount))
			return itemIds[index];
		return -1;
	}

	public final int getItemAmount(int i, int j) {
		int index = mapIndex(i + j * width);

		if ((index >= 0) && (index < slotCount))
			return itemAmounts[index];
		return -1;
	}

	// 0: no room, 1: needs new slots only, 2: stacks onto existing slots
	public final byte checkAdd(int itemid, int count) {
		// Stackable items first fill free room in existing stacks of the same id, returning 2 as
		// soon as that alone absorbs the whole count.
		int remaining = count;
		if (GoodsTables.getValue(itemid, 5) > 1) {
			for (int i = 0; i < slotCount; i++) {
				if ((itemIds[i] == itemid)
						&& (GoodsTables.getValue(itemid, 5) > itemAmounts[i]))
					remaining -= GoodsTables.getValue(itemid, 5)
							- itemAmounts[i];
				if (remaining <= 0)
					return 2;
			}
		}
		if (slotCount >= maxSlots)
			return 0;
		// New slots needed is ceil(remaining / limit). The total must stay strictly below
		// maxSlots. For example, with limit 10, an existing stack of 7 and 15 to add, remaining is
		// 12, so 2 slots are needed; a bag at 3 of 5 slots gives 3+2 = 5, which is rejected.
		int slotsReq = remaining / GoodsTables.getValue(itemid, 5);
		if (remaining % GoodsTables.getValue(itemid, 5) != 0)
			slotsReq++;
		if (slotCount + slotsReq >= maxSlots)
			return 0;
		return remaining == count ? 1 : (byte) 2;
	}

	/**
	 * Appends without a bounds check, so checkAdd must have approved the space.
	 */
	protected final void addSlot(int itemID, int count) {
		setSlot(slotCount, itemID, count);
		slotCount = ((short) (slotCount + 1));
	}

	public final void setSlot(int index, int itemID, int count) {
		itemIds[index] = ((short) itemID);
		itemAmounts[index] = ((short) count);
		// Extras are allocated zeroed only when column 6 is positive.
		if (GoodsTables.getValue(itemID, 6) > 0)
			itemExtras[index] = new short[GoodsTables.getValue(itemID,
					6)];
	}

	public final boolean addItems(int itemID, int count) {
		byte state = checkAdd(itemID, count);
		if (state == 0)
			return false;
		int remaining = count;
		// State 1 means no existing stack had room, so topping up is skipped.
		if (state == 2)
			for (int i = 0; i < slotCount; i++)
				if ((itemIds[i] == itemID)
						&& (GoodsTables.getValue(itemID, 5) > itemAmounts[i])) {
					if (itemAmounts[i] + remaining <= GoodsTables.getValue(
							itemID, 5)) {
						itemAmounts[i] += remaining;
						return true;
					}
					remaining -= GoodsTables.getValue(itemID, 5)
							- itemAmounts[i];
					itemAmounts[i] = (short) GoodsTables.getValue(itemID,
							5);
				}
		// Whatever stacks could not absorb goes into full slots, then one partial slot. With limit
		// 10, a stack of 7 and 15 to add, the stack becomes 10 and new slots of 10 and 2 follow.
		int full_slots = remaining / GoodsTables.getValue(itemID, 5);
		for (int i = 0; i < full_slots; i++) {
			addSlot(itemID, GoodsTables.getValue(itemID, 5));
		}
		int partial_slot = remaining % GoodsTables.getValue(itemID, 5);
		if (partial_slot != 0) {
			addSlot(itemID, partial_slot);
		}
		return true;
	}

	public final int countOf(int itemID) {
		int total = 0;
		for (int i = 0; i < slotCount; i++) {
			if (itemIds[i] == itemID) {
				total += itemAmounts[i];
			}
		}
		return total;
	}

	protected final void removeSlot(int index) {
		if (slotCount <= 0) {
			return;
		}
		slotCount = ((short) (slotCount - 1));
		itemAmounts[index] = 0;
		itemExtras[index] = null;
		// Later slots shift down one place to keep the slots packed and in order; each extras
		// array is copied and the source entry nulled.
		for (int i = index; i < slotCount; i++) {
			itemIds[i] = itemIds[(i + 1)];
			itemAmounts[i] = itemAmounts[(i + 1)];
			if (itemExtras[i] != null) {
				itemExtras[i] = null;
			}
			if (itemExtras[(i + 1)] != null) {
				itemExtras[i] = new short[itemExtras[(i + 1)].length];
				System.arraycopy(this.itemExtras[(i + 1)], 0, this.itemExtras[i], 0,
						itemExtras[(i + 1)].length);
				itemExtras[(i + 1)] = null;
			}
		}
	}

	protected final boolean consumeSlot(int index, int amount) {
		// A stack smaller than the request is removed anyway, and false reports the shortfall.
		if (itemAmounts[index] < amount) {
			removeSlot(index);
			return false;
		}
		if (itemAmounts[index] == amount) {
			removeSlot(index);
		} else {
			itemAmounts[index] = ((short) (itemAmounts[index] - amount));
		}
		return true;
	}

	protected final boolean removeAmount(int itemID, int count) {
		boolean hasEnough = countOf(itemID) >= count;
		if (!hasEnough) {
			// When too few are held, every unit of that item is removed.
			count = countOf(itemID);
		}
		// Walking from the last slot means removeSlot's shift only moves slots already visited.
		// For example, with slots [A5, B3, A4], removing 6 of A leaves [A3, B3].
		for (int i = slotCount - 1; i >= 0; i--)
			if (itemIds[i] == itemID) {
				if (count < itemAmounts[i]) {
					itemAmounts[i] = ((short) (itemAmounts[i] - count));
					break;
				}
				count -= itemAmounts[i];
				removeSlot(i);
			}
		return hasEnough;
	}

	protected final void removeSelected() {
		removeSlot(getSelectedIndex());
	}

	protected final boolean useSelected(int amount) {
		return consumeSlot(getSelectedIndex(), amount);
	}

	public final int getSelectedId() {
		return itemIds[getSelectedIndex()];
	}

	public final int getSelectedAmount() {
		return itemAmounts[getSelectedIndex()];
	}
}
