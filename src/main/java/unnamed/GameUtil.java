/*
 * Static helpers for the game: random numbers from GameCanvas.random, tile collision for NPC
 * steps, placing and facing NPC 0 from a TileMap area record, and drawing panels, transformed
 * images and digit-strip numbers. Tile and pixel positions convert through tileSize, which
 * SaveManager also uses to turn the hero's pixel position into tiles. drawPanel and drawNumber end
 * by restoring a full-screen clip, so callers get back a Graphics with no clip left on it.
 */
package unnamed;

import com.action.TileMap;
import com.action.NpcList;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	static int tileSize = 16;
	/**
	 * Null until initOrderTable fills it with a copy of row 0 of sequences.
	 */
	static int[] order;

	static final int[][] sequences = { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 0, 1, 2, 3, 4, 5, 7 }, };

	public final static int abs(int i) {
		if (i >= 0)
			return i;
		return -i;
	}

	/**
	 * max itself is excluded: min 1 and max 5 give 1 plus abs(nextInt % 4), which is 1 to 4.
	 */
	public final static int randomInRange(int min, int max) {
		if (min == max)
			return min;
		else
			return min + abs(randomBelow(Math.abs(max - min)));
	}

	/**
	 * Java's % keeps the sign of nextInt, so the result lies strictly between -i and i; the zero
	 * check avoids a division by zero.
	 */
	public final static int randomBelow(int i) {
		if (i == 0)
			return 0;
		return GameCanvas.random.nextInt() % i;
	}

	// when only one corner is blocked the npc slides sideways instead
	public final static void adjustMove(NpcList npc, int id, int left, int top,
			int right, int bottom, int dx, int dy, int max, int min) {
		// Tiles equal to max or min block. Each axis probes the two corners of the leading edge:
		// both open gives the full step, one open swaps it for a 2-pixel nudge toward the open
		// corner, and both blocked gives no step. The horizontal pass runs second, so it
		// overwrites realdx, and realdy too when it nudges. Example: dy 3 with only the right
		// corner blocked gives realdx -2 and realdy 0. dx and dy are cast to byte, so they must
		// stay within -128 to 127.
		byte realdx = 0;
		byte realdy = 0;
		if (dy > 0) {
			if (TileMap.tileAt(left, bottom + dy) != max
					&& TileMap.tileAt(left, bottom + dy) != min
					|| TileMap.tileAt(right, bottom + dy) != max
					&& TileMap.tileAt(right, bottom + dy) != min) {
				if (TileMap.tileAt(left, bottom + dy) != max
						&& TileMap.tileAt(left, bottom + dy) != min) {
					if (TileMap.tileAt(right, bottom + dy) != max
							&& TileMap.tileAt(right, bottom + dy) != min) {
						realdy = (byte) dy;
					} else {
						realdx = -2;
						realdy = 0;
					}
				} else {
					realdx = 2;
					realdy = 0;
				}
			} else {
				realdy = 0;
			}

		} else if (dy < 0) {
			if (TileMap.tileAt(left, top + dy) != max
					&& TileMap.tileAt(left, top + dy) != min
					|| TileMap.tileAt(right, top + dy) != max
					&& TileMap.tileAt(right, top + dy) != min) {
				if (TileMap.tileAt(left, top + dy) != max
						&& TileMap.tileAt(left, top + dy) != min) {
					if (TileMap.tileAt(right, top + dy) != max
							&& TileMap.tileAt(right, top + dy) != min) {
						realdy = (byte) dy;
					} else {
						realdx = -2;
						realdy = 0;
					}
				} else {
					realdx = 2;
					realdy = 0;
				}
			} else {
				realdy = 0;
			}
		}

		if (dx > 0) {
			if (TileMap.tileAt(right + dx, top) != max
					&& TileMap.tileAt(right + dx, top) != min
					|| TileMap.tileAt(right + dx, bottom) != max
					&& TileMap.tileAt(right + dx, bottom) != min) {
				if (TileMap.tileAt(right + dx, top) != max
						&& TileMap.tileAt(right + dx, top) != min) {
					if (TileMap.tileAt(right + dx, bottom) != max
							&& TileMap.tileAt(right + dx, bottom) != min) {
						realdx = (byte) dx;
					} else {
						realdx = 0;
						realdy = -2;
					}
				} else {
					realdx = 0;
					realdy = 2;
				}
			} else {
				realdx = 0;
			}
		} else if (dx < 0) {
			if (TileMap.tileAt(left + dx, top) != max
					&& TileMap.tileAt(left + dx, top) != min
					|| TileMap.tileAt(left + dx, bottom) != max
					&& TileMap.tileAt(left + dx, bottom) != min) {
				if (TileMap.tileAt(left + dx, top) != max
						&& TileMap.tileAt(left + dx, top) != min) {
					if (TileMap.tileAt(left + dx, bottom) != max
							&& TileMap.tileAt(left + dx, bottom) != min) {
						realdx = (byte) dx;
					} else {
						realdx = 0;
						realdy = -2;
					}
				} else {
					realdx = 0;
					realdy = 2;
				}
			} else {
				realdx = 0;
			}
		}
		npc.move(id, realdx, realdy);
	}

	/**
	 * state[4] picks the facing: 1 or 0 gives view 1 or 0 with a y offset of +30 or -30; 2 or 3
	 * gives view 2, mirrored or not, with an x offset of -30 or +30. Any other value keeps view 0
	 * with no offset. With back set, only the mirroring is applied.
	 */
	public final static void applyState(byte stateId, NpcList npclist, boolean back) {
		short[] state = TileMap.getArea(stateId);

		// reflect tells how to derive npc view
		int reflect = 0;
		int reflectx = 0;
		int reflecty = 0;
		if (state[4] == 1) {
			reflect = 1;
			reflecty = 30;
		}
		if (state[4] == 0) {
			reflect = 0;
			reflecty = -30;
		}
		if (state[4] == 2) {
			npclist.setMirrored(0, true);
			reflect = 2;
			reflectx = -30;
		}
		if (state[4] == 3) {
			npclist.setMirrored(0, false);
			reflect = 2;
			reflectx = 30;
		}

		if (back)
			return;

		// adjust npc position

		if (state[0] != -1) {
			System.out
					.println("========================================================================");

			// Multiplication binds before /2, so state[1] 5 and state[3] 1 give 80 + 8 = 88 before
			// the x offset is added.
			int x = state[1] * tileSize + state[3] * tileSize
					/ 2;
			int y = state[0] * tileSize + state[2] * tileSize
					/ 2;

			npclist.setX(0, x + reflectx);
			npclist.setY(0, y + reflecty);
		}

		npclist.setView(0, reflect, 0);
	}

	/**
	 * x is shifted right by 6 first. Edge tiles are 16 pixels, so width 96 gives 4 top and bottom
	 * tiles starting 16 pixels in. The fill covers the inner part of the top and bottom tiles but
	 * lies under the side tiles. The corners use cover.getWidth() for both axes.
	 */
	public static final void drawPanel(Graphics g, int color, int x, int y,
			int width, int height, Image img, Image cover) {

		x += 6;
		for (int i = 0; i < width / 16 - 2; i++) {
			drawTransformed(img, g, 4, x + i * 16 + 16, y);
			drawTransformed(img, g, 5, x + i * 16 + 16, y + height - 16);
		}

		g.setColor(color);
		g.fillRect(x + 5, y + 5, width - 18, height - 10);

		for (int i = 0; i < height / 16 - 2; i++) {
			g.drawImage(img, x, y + i * 16 + 16, 0);
			drawTransformed(img, g, 3, x + width - 28, y + i * 16 + 16);
		}

		g.drawImage(cover, x, y, 0);
		drawTransformed(cover, g, 6, x + width - 12 - cover.getWidth(), y);
		drawTransformed(cover, g, 5, x, y + height - cover.getWidth());
		drawTransformed(cover, g, 3, x + width - 12 - cover.getWidth(), y
				+ height - cover.getWidth());

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

	}

	/**
	 * Codes 0 to 7 each map to one DirectGraphics transform, and code 0 is drawn through plain
	 * Graphics. Any other code draws nothing. Anchor 0 places x and y at the image's top-left
	 * corner.
	 */
	public static final void drawTransformed(Image img, Graphics g, int trans,
			int x, int y) {

		DirectGraphics dg = DirectUtils
				.getDirectGraphics(g);
		switch (trans) {
		case 0:
			g.drawImage(img, x, y, 0);
			break;
		case 1:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180);
			break;
		case 2:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.FLIP_HORIZONTAL);
			break;
		case 3:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.ROTATE_180);
			break;
		case 4:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.FLIP_HORIZONTAL
							| DirectGraphics.ROTATE_270);
			break;
		case 5:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.ROTATE_90);
			break;
		case 6:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.ROTATE_270);
			break;
		case 7:
			dg.drawImage(img, x, y, 0,
					DirectGraphics.FLIP_HORIZONTAL
							| DirectGraphics.ROTATE_90);
		}
	}

	/**
	 * Three overlapping fills make one solid shape, one pixel larger than the rectangle on each
	 * side, with stepped corners. For example, the outermost rows span only x + 1 to x + width -
	 * 2.
	 */
	public static final void drawThickRect(Graphics g, int color, int x, int y,
			int width, int height) {
		g.setColor(color);

		// border
		g.fillRect(x + 1, y - 1, width - 2, height + 2);
		g.fillRect(x, y, width, height);
		g.fillRect(x - 1, y + 1, width + 2, height - 2);

	}

	/**
	 * img is a strip of frmW-wide digit frames; clipping to one frame and shifting the strip left
	 * by digit * frmW shows a single digit. Position i counts from the right and moves one extra
	 * pixel left per step. With indent, every position is drawn; without it, positions above the
	 * number's magnitude are skipped, except for a lone 0 when number is 0.
	 */
	static final void drawNumber(Graphics g, Image img, int number, int x,
			int y, int frmW, int frmH, int length, boolean indent) {

		int divisor = 1;

		byte digit = 0;
		for (int i = 0; i < length; i++) {

			// Example: 42 gives 2 and then 4; at divisors 100 and up the digit stays 0, because it
			// is reset after each pass.
			if (number >= divisor)
				digit = (byte) ((number / divisor) % 10);
			if (indent) {
				g.setClip(x + (length - 1 - i) * frmW - i, y, frmW, frmH);
				g.drawImage(img, x + (length - 1 - i) * frmW - digit
						* frmW
						- i, y, 0);
			} else {
				if (divisor <= number || (number == 0 && i == 0)) {
					g.setClip(x + (length - 1 - i) * frmW - i, y, frmW, frmH);
					g.drawImage(img, x + (length - 1 - i) * frmW - digit
							* frmW
							- i, y, 0);
				}
			}
			divisor *= 10;
			digit = 0;
		}

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	static final void initOrderTable() {
		order = new int[8];
		for (int i = 0; i < order.length; i++) {
			order[i] = sequences[0][i];
		}
	}
}
