/*
 * Scrollable width-by-height grid cursor over a list supplied by subclasses through getTotal and
 * getValue. offset is the first entry shown and position is the cursor within the window, so the
 * selected entry is offset + position. An optional filter builds indexMap, holding only entries
 * whose getValue equals the filter, and every index then maps through it. init must run before
 * getColumn or getRow, since they divide by width.
 */
package com.se.game.goods;

public abstract class GoodsList {
	public byte width;
	public byte height;
	short offset = 0;
	short position = 0;
	/**
	 * -1 means unfiltered.
	 */
	public byte filter = -1;
	/**
	 * Maps a filtered index to a real entry index.
	 */
	short[] indexMap;
	short mappedCount;
	boolean wrap;

	abstract int getValue(int i);

	abstract int getTotal();

	public final int getColumn() {
		return position % width;
	}

	public final int getRow() {
		return position / width;
	}

	public final void init(int width, int height, boolean wrap) {
		this.width = ((byte) width);
		this.height = ((byte) height);
		offset = 0;
		position = 0;
		this.wrap = wrap;
	}

	protected final void resetFilter() {
		if (indexMap != null) {
			this.indexMap = null;
		}
		mappedCount = 0;
		filter = -1;
	}

	public final void moveUp(int amount) {
		// The cursor moves inside the window first, the window scrolls next, and otherwise both
		// snap to the top. For example, with position 1, offset 5 and an amount of 3, the offset
		// becomes 2 and the position stays 1.
		if (position >= amount) {
			position = ((short) (position - amount));
		} else if (offset >= amount)
			offset = ((short) (offset - amount));
		else {
			offset = (position = 0);
		}
	}

	public final void moveDown(int amount) {
		int length = width * height;
		int maxIndex = getSize();
		// Without wrap, passing the end jumps to the last cell with the window showing the final
		// entries. When the list is shorter than the window, nothing moves.
		if ((offset + position + amount >= maxIndex) && (!wrap)) {
			if (length <= maxIndex) {
				position = ((short) (length - 1));
				offset = ((short) (maxIndex - length));
			}
		} else if (position + amount < length) {
			position = ((short) (position + amount));
		} else {
			offset = ((short) (offset + amount));
		}
	}

	protected final int offsetIndex(int index) {
		return offset + index;
	}

	protected final int mapIndex(int index) {
		return filterIndex(offsetIndex(index));
	}

	protected final int filterIndex(int index) {
		if (filter == -1) {
			return index;
		}
		// Returns -1 when the filter matched nothing or the index is past the matches.
		return (mappedCount == 0) || (index >= mappedCount) ? -1
				: indexMap[index];
	}

	public final int getIndex() {
		return offset + position;
	}

	public final int getSelectedIndex() {
		return filterIndex(getIndex());
	}

	protected final int getSize() {
		return filter == -1 ? getTotal() : mappedCount;
	}

	public final int getCapacity() {
		return getSize();
	}

	public final void setFilter(int f) {
		filter = ((byte) f);
		offset = (position = 0);
		if (indexMap != null) {
			indexMap = null;
		}
		this.mappedCount = 0;
		// Two passes: the first counts matches, the second fills indexMap. Categories [2,0,2] with
		// filter 2 give [0,2]; no matches leave indexMap null.
		if (filter >= 0) {
			for (int i = 0; i < getTotal(); i++)
				if (getValue(i) == f) {
					mappedCount = ((short) (mappedCount + 1));
				}
			if (this.mappedCount > 0) {
				indexMap = new short[mappedCount];

				int j = 0;
				for (int i = 0; i < getTotal(); i++)
					if (getValue(i) == f)
						this.indexMap[j++] = ((short) i);
			}
		}
	}
}
