/*
 * Lays out and draws word-wrapped text inside a box, with inline '#' tags that switch colour,
 * two-colour outline, underline, a per-frame cycling colour, reset, a wide space and a line break.
 * setText stores the text and calls layout, which runs draw twice without a Graphics: first to
 * count lines, then to record where each page starts and the style active there. Later draw calls
 * resume from the recorded start of the current page. When scrolling is enabled, each call also
 * reveals one more character. drawScrolling instead draws the whole text and moves it vertically a
 * step per frame. setText refuses new text until reset clears the old, and the page methods need
 * setText to have succeeded first.
 */
package com.zt.str;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichText {

	/**
	 * Characters that start a tag after '#'; nextWord stops before such a '#' so the drawing loop
	 * passes it to handleTag.
	 */
	private char[] tagChars = { 'c', 'u', 'b', 's', 'n', 't', 'r' };

	/**
	 * Static, so every instance shares it; each constructor call replaces it with the built-in
	 * table, discarding any table set earlier through setColorTable.
	 */
	private static int[] colors;

	private static Font font = Font.getFont(0, 0, 8);
	/**
	 * One entry per recorded page start: text index, colour, underline flag, cycling-colour flag
	 * and the two outline colours, with -1 meaning off.
	 */
	private int[][] lineInfo;
	private int entryIndex = 0;
	/**
	 * True while layout runs its measuring passes; in that state draw records page starts and does
	 * not stop at the bottom of the box.
	 */
	private boolean laidOut = true;
	private int lineTotal = 0;
	private int lineNo = 0;
	private int scrollOffset = 0;
	private int linesPerPage = 0;
	private int pageCount = 0;
	private int pageNo = 0;
	private int lineWidth = 0;
	private int lineHeight = 0;
	private char[] text = null;

	private int originX = 0;
	private int originY = 0;
	private int width = 0;
	private int height = 0;
	private int clipX = 0;
	private int clipY = 0;
	private int colorIndex = 0;

	private int defaultColor = 0xffffff;
	private int currentColor = 0xffffff;
	private int cursorX = 0;

	private boolean underline = false;
	private boolean colorFlag = false;
	private boolean gradient = false;

	private int gradientColor1 = 0;
	private int gradientColor2 = 0;
	private String segment = "";

	private boolean overflowed = false;
	private boolean scrollEnabled = false;
	/**
	 * Number of characters draw processes; in reveal mode it grows by one per draw call until it
	 * reaches the text length.
	 */
	private int drawLimit = 0;

	/**
	 * The page whose reveal was last restarted, so drawLimit is reset only once per page and not
	 * on every frame.
	 */
	private byte lastPageNo = -1;
	private boolean finished = false;

	private int frameCount = 0;
	private int scrollPos = 0;
	private boolean scrolledEnd = false;

	/**
	 * A zero width defaults to the width of a wide glyph and a zero height to the font height; the
	 * first is the advance used by the #t tag and the second the line step.
	 */
	public RichText(Font f, int width, int height) {
		if (f != null)
			font = f;
		if (width == 0)
			width = font.charWidth('国');
		if (height == 0)
			height = font.getHeight();
		lineWidth = width;
		lineHeight = height;
		colors = new int[] { 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00,
				0xff00ff, 0x00ffff };
	}

	public static final void setColorTable(int[] colorTable) {
		if (colors != null)
			colors = null;
		colors = colorTable;
	}

	public final boolean setText(String src, int width, int height,
			boolean bScroller, int scollerShift, int color) {
		if (text != null)
			return false;

		try {
			text = src.toCharArray();
			this.width = width;
			// Rounds the box height down to whole lines, e.g. 100 with 12-pixel lines gives 96,
			// which is 8 lines per page.
			this.height = height / lineHeight * lineHeight;
			defaultColor = color;
			currentColor = color;
			scrollEnabled = bScroller;
			lastPageNo = -1;
			drawLimit = 0;
			finished = false;

			scrollPos = scollerShift;
			frameCount = 0;
			scrolledEnd = false;
			layout();
			return true;
		} catch (Exception e) {
			System.out.println("CString Init Error:" + e);
			text = null;
			return false;
		}
	}

	public final void reset() {
		text = null;
		clipX = 0;
		clipY = 0;
	}

	/**
	 * Draws the whole text unpaginated, shifted by scrollPos, and skips lines that fall outside
	 * the clip. After scroll_pause_time frames, it adds scroll_step each call. With a negative
	 * step and 5 lines of 12 pixels, once scrollPos reaches -60 it jumps to the box height. A
	 * positive step past the height jumps to minus the text height. Either jump sets scrolledEnd,
	 * which stops further movement unless abortScrollEndCheck is true.
	 */
	public final void drawScrolling(Graphics g, int x, int y, int scroll_step,
			int scroll_pause_time, boolean abortScrollEndCheck)
	{
		if (text == null)
			return;
		g.setFont(font);
		beginLine(x, y);
		// The clip origin is latched by the first beginLine after reset, so later calls at other
		// positions keep the first position's clip.
		g.setClip(clipX, clipY, width, height);
		for (int idx = 0; idx < text.length; idx++) {
			if (text[idx] == '#') {
				int offset = -1;
				if ((offset = handleTag(idx + 1)) != -1) {
					idx = offset;
					continue;
				}
			} else if (text[idx] == '\n') {
				newLine(idx, true);
				continue;
			}

			if (idx > text.length - 1) {
				break;
			}
			idx = nextWord(idx);
			// The extra pixel is the gap left after every segment, so wrapping uses the same width
			// that the cursor advance below adds.
			if (originX + cursorX + font.stringWidth(segment) + 1 > originX
					+ width) {
				newLine(idx, false);
			}

			if (originY + lineHeight >= clipY
					&& originY <= clipY + height) {
				drawSegment(g);
			}
			cursorX += font.stringWidth(segment) + 1;
			segment = "";
		}
		if (abortScrollEndCheck || !scrolledEnd) {
			if (scroll_step != 0 && (frameCount > scroll_pause_time)) {
				scrollPos += scroll_step;
				if (scroll_step < 0) {
					if ((scrollPos < 0)
							&& (abs(scrollPos) >= (lineTotal * lineHeight))) {
						scrollPos = height;
						scrolledEnd = true;
					}
				} else if (scroll_step > 0) {
					if (scrollPos > 0 && scrollPos > height) {
						scrollPos = -lineTotal * lineHeight;
						scrolledEnd = true;
					}
				}
			}
			frameCount++;
		}
	}

	/**
	 * Draws four copies offset by one pixel left, up, right and down in the outline colour, then
	 * the text on top in the main colour.
	 */
	public static final void drawOutlined(Graphics g, String str, int x, int y,
			int color, int color_out, int anchor) {
		int[][] offsets = { { -1, 0 }, { 0, -1 }, { 1, 0 }, { 0, 1 } };
		g.setColor(color_out);
		for (int j = 0; j < offsets.length; j++) {
			g.drawString(str, x + offsets[j][0], y + offsets[j][1], anchor);
		}
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	public final boolean isEmpty() {
		if (text == null)
			return true;
		else
			return false;
	}

	public final int getPageCount() {
		return pageCount;
	}

	public final int getPageIndex() {
		return pageNo;
	}

	/**
	 * If the current page is fully revealed, moves to the next page, or from the last page wraps
	 * to page 1; otherwise it only completes the reveal.
	 */
	public final void advance() {
		if (isDone()) {
			if (scrollOffset + linesPerPage < lineTotal) {
				scrollOffset += linesPerPage;
				pageNo++;
			} else {
				scrollOffset = 0;
				pageNo = 1;
			}
		} else
			finish();
	}

	/**
	 * Like advance, but returns true on the last page instead of wrapping, and false whenever it
	 * moved a page or completed a reveal.
	 */
	public final boolean isPageDone() {
		if (isDone()) {
			if (scrollOffset + linesPerPage < lineTotal) {
				scrollOffset += linesPerPage;
				pageNo++;
				return false;
			} else {
				return true;
			}
		} else {
			finish();
			return false;
		}
	}

	/**
	 * From page 1 it jumps to the last page: 17 lines at 8 per page give offset 16 and page 3,
	 * while 16 lines give 16 minus 8, so offset 8 on page 2.
	 */
	public final void rewind() {
		if (scrollOffset > 0) {
			scrollOffset -= linesPerPage;
			pageNo--;
		} else if (scrollOffset == 0) {
			scrollOffset = (short) (lineTotal / linesPerPage * linesPerPage);
			pageNo = pageCount;

			if (lineTotal % linesPerPage == 0)
				scrollOffset -= linesPerPage;
		}
	}

	/**
	 * True once every character is revealed, or when the last draw reached the bottom of the box;
	 * it reads the text array, so it needs text to be set.
	 */
	public final boolean isDone() {

		if (drawLimit == text.length) {
			return true;
		}
		return finished;
	}

	public final void finish() {
		drawLimit = text.length;
	}

	/**
	 * Fills a triangle row by row with its apex at (x + size, y) and its base, 2 * size + 1 pixels
	 * wide, on row y + size; color2 marks each row's two end pixels and the whole base. The clip
	 * is left set to the triangle's bounding box.
	 */
	public static final void drawTriangleUp(Graphics g, int x, int y, int color,
			int color2, int size) {

		g.setClip(x, y, size * 2 + 1, size + 1);

		for (int row = 0; row <= size; row++) {
			g.setColor(color);
			g.drawLine(x - row + size, y + row, x + row + size, y + row);
			g.setColor(color2);
			g.drawLine(x - row + size, y + row, x - row + size, y + row);
			g.drawLine(x + row + size, y + row, x + row + size, y + row);
			if (row == size) {
				g.drawLine(x - row + size, y + row, x + row + size, y
						+ row);
			}
		}
	}

	/**
	 * The same triangle flipped, with its base on row y and its apex at (x + size, y + size).
	 */
	public static final void drawTriangleDown(Graphics g, int x, int y,
			int color, int color2, int size) {
		g.setClip(x, y, size * 2 + 1, size + 1);

		for (int row = 0; row <= size; row++) {
			g.setColor(color);
			g.drawLine(x - row + size, y - row + size, x + row + size, y
					- row + size);
			g.setColor(color2);
			g.drawLine(x - row + size, y - row + size, x - row + size, y
					- row + size);
			g.drawLine(x + row + size, y - row + size, x + row + size, y
					- row + size);
			if (row == size) {
				g.drawLine(x - row + size, y - row + size, x + row + size, y
						- row + size);
			}
		}
	}

	private int abs(int val) {
		return (val >= 0) ? val : -val;
	}

	private void beginLine(int x, int y) {
		lineNo = 1;
		// Steps the cycling colour once per pass, wrapping to 0, so text inside #b changes colour
		// every frame.
		colorIndex = ++colorIndex > colors.length - 1 ? 0 : colorIndex;
		underline = false;
		colorFlag = false;
		gradient = false;
		cursorX = 0;
		originX = x;
		originY = y + scrollPos;
		segment = "";
		overflowed = false;
		currentColor = defaultColor;
		finished = false;
		if (clipX == 0 && clipY == 0) {
			clipX = x;
			clipY = y;
		}
	}

	/**
	 * With a null Graphics it only measures, which is how layout uses it. Otherwise it starts at
	 * the current page's recorded text index with that page's style, and after layout it stops at
	 * the first line that no longer fits in the box.
	 */
	public final void draw(Graphics g, int x, int y) {
		boolean render = g != null;
		if (text == null)
			return;
		if (render)
			g.setFont(font);
		beginLine(x, y);
		int lastNewLine = 0;

		int recoverFrom = -1;
		if ((recoverFrom = restoreLine()) != -1) {
			lastNewLine = recoverFrom;
		}

		if (!laidOut && scrollEnabled) {
			// Page 1 has no recorded entry, so its reveal restart is handled here rather than in
			// restoreLine.
			if (pageNo == 1 && lastPageNo != pageNo) {
				lastPageNo = (byte) pageNo;
				drawLimit = 0;
			}
			if (drawLimit < text.length) {
				drawLimit++;
			}
		} else {
			drawLimit = text.length;
		}

		for (int tempIndex = lastNewLine; tempIndex < drawLimit; tempIndex++) {
			if (text[tempIndex] == '#') {
				int offset = -1;
				if ((offset = handleTag(tempIndex + 1)) != -1) {
					tempIndex = offset;
					continue;
				}
			} else if (text[tempIndex] == '\n') {
				newLine(tempIndex, true);
				continue;
			}

			if (tempIndex > text.length - 1) {
				break;
			}
			tempIndex = nextWord(tempIndex);

			if (originX + cursorX + font.stringWidth(segment) + 1 > originX
					+ width) {
				newLine(tempIndex, false);
			}

			if (overflowed && !laidOut) {
				break;
			}
			if (render) {
				drawSegment(g);
			}
			cursorX += font.stringWidth(segment) + 1;
			segment = "";
		}
	}

	/**
	 * For an ASCII character, it collects characters into segment until a space, a newline, a
	 * non-ASCII character, a tag, or the box width would be exceeded. It returns the index of the
	 * last character consumed. A space is consumed but not added, so "ab c" from 0 gives "ab" and
	 * returns 2. A '#' not followed by a tag letter is added as text. A non-ASCII character is a
	 * segment on its own, so wrapping may fall between any two such characters.
	 */
	private int nextWord(int idx) {
		if (text[idx] < 127) {
			int index;
			for (index = idx; index < text.length; index++) {
				if ((text[index] < 127) && (text[index] != ' ')
						&& (text[index] != '#') && (text[index] != '\n')) {

					if (font.stringWidth(segment)
							+ font.stringWidth("" + text[index]) + 1 <= width)
					{
						segment += text[index];
					} else {
						index--;
						break;
					}
				} else {
					if (text[index] < 127 && text[index] != '\n') {
						if (text[index] == '#') {
							if (index + 1 <= text.length - 1) {
								boolean abort = false;
								for (int tempIndex = 0; tempIndex < tagChars.length; tempIndex++) {
									if (text[index + 1] == tagChars[tempIndex]) {
										index--;
										abort = true;
										break;
									}
								}
								if (abort)
									break;
							}
							segment += text[index];
						}
					} else {
						index--;
					}
					break;
				}
			}
			idx = index;
		} else {
			segment = "" + text[idx];
		}
		return idx;
	}

	/**
	 * Returns the index of the tag's last character, so the caller resumes after it, or -1 when
	 * the letter after '#' is not a tag. #c takes one digit, #s takes two digits to switch the
	 * outline on and none to switch it off.
	 */
	private int handleTag(int idx) {
		int offset = -1;
		// A '#' that ends the text is drawn as text.
		switch (idx < text.length ? text[idx] : 0) {
		case 'n':
			offset = resetStyle(idx);
			break;
		case 't':
			offset = addSpace(idx);
			break;
		case 'r':
			offset = newLine(idx, true);
			break;
		case 'b':
			offset = toggleColorFlag(idx);
			break;
		case 'u':
			offset = toggleUnderline(idx);
			break;
		case 'c':
			offset = setColorTag(idx + 1);
			break;
		case 's':
			offset = setGradient(idx + 1);
			break;
		}
		return offset;
	}

	private int setColorTag(int idx) {
		// The digit indexes the colour table, e.g. "#c1" selects entry 1; a digit past the table's
		// end throws.
		currentColor = colors[text[idx] - '0'];
		return idx;
	}

	private int toggleUnderline(int idx) {
		underline = !underline;
		return idx;
	}

	private int toggleColorFlag(int idx) {
		colorFlag = !colorFlag;
		return idx;
	}

	private int setGradient(int idx) {
		if (!gradient) {
			gradient = true;
			gradientColor1 = colors[text[idx] - '0'];
			gradientColor2 = colors[text[idx + 1] - '0'];
			idx++;
		} else {
			gradient = false;
			gradientColor1 = -1;
			gradientColor2 = -1;
			// Turning off consumes no digits, so the returned index is that of the 's' itself.
			idx--;
		}
		return idx;
	}

	private int resetStyle(int idx) {
		gradient = false;
		colorFlag = false;
		underline = false;
		gradientColor1 = -1;
		gradientColor2 = -1;
		currentColor = defaultColor;
		return idx;
	}

	private int addSpace(int idx) {
		cursorX += lineWidth + 1;
		return idx;
	}

	/**
	 * rec is true when a newline character or #r was consumed, so the next line starts after it.
	 * On a word wrap, idx is the end of the wrapped segment, and recordLine steps back to its
	 * start. When a further line would not fit in the box, it sets the flags that stop paging
	 * draws and let isDone report true.
	 */
	private int newLine(int idx, boolean rec) {
		cursorX = 0;
		originY += lineHeight;
		lineNo++;
		if (rec) {
			recordLine(idx + 1);
		} else {
			recordLine(idx);
		}
		if (originY + lineHeight > clipY + height) {
			overflowed = true;
			finished = true;
		}
		return idx;
	}

	private void drawSegment(Graphics g) {
		g.setColor(currentColor);
		if (colorFlag) {
			g.setColor(colors[colorIndex]);
		}
		if (gradient) {
			drawOutlined(g, segment, originX + cursorX, originY,
					gradientColor1, gradientColor2, 0);
		} else {
			g.drawString(segment, originX + cursorX, originY, 0);
		}
		if (underline) {
			g.drawLine(originX + cursorX, originY + lineHeight - 1, originX
					+ cursorX + font.stringWidth(segment), originY + lineHeight
					- 1);
		}
	}

	private void recordLine(int k) {
		if (lineInfo == null || !laidOut) {
			return;
		}
		// Only the first line of each page is recorded. For example, with 8 lines per page, lineNo
		// 9, 17 and so on are recorded; with 1 line per page, every line from 2 on. Entry 0
		// therefore holds the start of page 2.
		if (lineNo % linesPerPage == 1 % linesPerPage) {

			// On a wrap, k is the index of the wrapped segment's last character; stepping back its
			// length minus one gives its first, e.g. "abc" ending at 10 starts at 8.
			if (segment.length() > 1) {
				if (k == text.length)
					k -= segment.length();
				else
					k -= segment.length() - 1;
			}
			lineInfo[entryIndex][0] = k;
			lineInfo[entryIndex][1] = currentColor;
			lineInfo[entryIndex][2] = (underline) ? 1 : -1;
			lineInfo[entryIndex][3] = (colorFlag) ? 1 : -1;
			lineInfo[entryIndex][4] = (gradient) ? gradientColor1 : -1;
			lineInfo[entryIndex][5] = (gradient) ? gradientColor2 : -1;

			entryIndex++;
		}
	}

	/**
	 * Page n uses entry n - 2, since entry 0 holds the start of page 2; returns that start index,
	 * or -1 on page 1 or during layout.
	 */
	private int restoreLine() {
		if (pageNo > 1 && !laidOut) {
			int entry = pageNo - 2;
			currentColor = lineInfo[entry][1];
			underline = (lineInfo[entry][2] == 1);
			colorFlag = (lineInfo[entry][3] == 1);
			gradient = (lineInfo[entry][4] != -1);
			gradientColor1 = lineInfo[entry][4];
			gradientColor2 = lineInfo[entry][5];
			// The first time a page is shown in reveal mode, the reveal begins at the page start
			// instead of at the beginning of the text.
			if (!laidOut && scrollEnabled && lastPageNo != pageNo) {
				lastPageNo = (byte) pageNo;
				drawLimit = lineInfo[entry][0];
			}
			return lineInfo[entry][0];
		}
		return -1;
	}

	/**
	 * The first pass runs with lineInfo null, so it only counts lines. The page count is then
	 * rounded up, e.g. 17 lines at 8 per page give 3 pages. The second pass fills lineInfo, and
	 * clearing laidOut afterwards makes later draws paginate.
	 */
	private void layout() {
		laidOut = true;
		if (lineInfo != null) {
			for (int i = 0; i < lineInfo.length; i++) {
				if (lineInfo[i] != null) {
					lineInfo[i] = null;
				}
			}
			lineInfo = null;
		}
		// first pass counts lines, second pass records page starts
		draw(null, 0, 0);
		lineTotal = lineNo;
		linesPerPage = (short) (height / lineHeight);
		pageCount = (short) (lineTotal / linesPerPage);
		pageCount += (lineTotal % linesPerPage != 0) ? 1 : 0;
		pageNo = 1;
		scrollOffset = 0;
		lineInfo = new int[pageCount + 1][6];
		entryIndex = 0;
		draw(null, 0, 0);
		laidOut = false;
	}

	// The names GameScene and BattleMenu use for these members.
	public final void draw(Graphics g, int x, int y, int scroll_step, int scroll_pause_time, boolean abortScrollEndCheck) {
		drawScrolling(g, x, y, scroll_step, scroll_pause_time, abortScrollEndCheck);
	}

	public final void paintScrolling(Graphics g, int x, int y, int scroll_step, int scroll_pause_time, boolean abortScrollEndCheck) {
		drawScrolling(g, x, y, scroll_step, scroll_pause_time, abortScrollEndCheck);
	}

	public final void paint(Graphics g, int x, int y) {
		draw(g, x, y);
	}

	/**
	 * Moves forward a page, or first completes the reveal of the current one.
	 */
	public final void nextPage() {
		advance();
	}

	/**
	 * Moves back a page, wrapping from the first page to the last.
	 */
	public final void previousPage() {
		rewind();
	}
}
