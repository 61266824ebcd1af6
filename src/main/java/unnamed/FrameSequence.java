/*
 * Draws multi-part animation frames: each frame holds indices into images plus matching x and y
 * offsets, and drawFrame draws every part of the current frame relative to a given point, anchored
 * top-left. advanceFrame and resetFrame move frameIndex, and dispose nulls all array references.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSequence {
	Image[] images;
	short frameCount;
	byte[][] frameImages;
	short[][] offsetX;
	short[][] offsetY;
	int frameIndex;

	public FrameSequence() {
		this.frameIndex = 0;
	}

	public final void drawFrame(final Graphics graphics, final int x, final int y) {
		if (this.frameImages[this.frameIndex] != null) {
			for (int i = 0; i < this.frameImages[this.frameIndex].length; ++i) {
				graphics.drawImage(this.images[this.frameImages[this.frameIndex][i]], x + this.offsetX[this.frameIndex][i], y + this.offsetY[this.frameIndex][i], 0);
			}
		}
	}

	public final boolean advanceFrame() {
		// Stops on the last frame instead of wrapping: with frameCount 3 the index goes 0, 1, 2,
		// then each later call returns true and stays at 2.
		if (this.frameIndex >= this.frameCount - 1) {
			return true;
		}
		++this.frameIndex;
		return false;
	}

	public final void resetFrame() {
		this.frameIndex = 0;
	}

	public final void dispose() {
		if (this.frameImages != null) {
			for (int i = 0; i < this.frameCount; ++i) {
				if (this.frameImages[i] != null) {
					this.frameImages[i] = null;
					this.offsetX[i] = null;
					this.offsetY[i] = null;
				}
			}
			this.frameImages = null;
			this.offsetX = null;
			this.offsetY = null;
		}
		if (this.images != null) {
			for (int j = 0; j < this.images.length; ++j) {
				if (this.images[j] != null) {
					this.images[j] = null;
				}
			}
			this.images = null;
		}
	}
}
