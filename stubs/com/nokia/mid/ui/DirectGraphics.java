// Stand-in for the Nokia UI API's DirectGraphics: flipped and rotated image drawing, done with
// MIDP 2.0's Graphics.drawRegion transforms. The flip is applied first, then the rotation,
// which turns counter-clockwise.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
    private static final int[] MIRROR_TURNS = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90};

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Vertical flip (0x4000) is ignored, unlike Nokia's DirectGraphics, which mirrors
        // vertically.
        int turn = (manipulation & 0x1FF) % 360 / 90;
        int transform = (manipulation & FLIP_HORIZONTAL) != 0 ? MIRROR_TURNS[turn] : TURNS[turn];
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
