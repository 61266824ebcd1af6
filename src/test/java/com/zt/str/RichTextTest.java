/*
 * Checks the text box's inline tags and its paging. Tests read private fields by reflection and
 * draw into an offscreen image to see which colours were painted. Drawing with a null Graphics is
 * used only to run the layout and compare where the cursor ends.
 */
package com.zt.str;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.MidletRunner;

/** The text box's tags and pages. */
@RunWith(MidletRunner.class)
public class RichTextTest {

    /**
     * Unboxes an Integer, so it only serves int fields.
     */
    private static int field(RichText t, String name) throws Exception {
        Field f = RichText.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Integer) f.get(t)).intValue();
    }

    /** Draws the text on black and gives the colours of its pixels. */
    private static Set<Integer> draw(RichText t) {
        // The text is drawn at (10,10) on an all-black 200 by 40 image, and the alpha byte is
        // masked off so colours compare as plain 0xRRGGBB values.
        Image img = Image.createImage(200, 40);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 40);
        t.draw(g, 10, 10);
        int[] rgb = new int[200 * 40];
        img.getRGB(rgb, 0, 200, 0, 0, 200, 40);
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < rgb.length; i++) {
            colours.add(rgb[i] & 0xffffff);
        }
        return colours;
    }

    @Test
    public void blinkGradientOffAndEndingHash() throws Exception {
        RichText t = new RichText(null, 0, 0);
        // blink: the text takes the colour of the frame
        assertTrue(t.setText("#bWW", 180, 40, false, 0, 0x123456));
        Set<Integer> drawn = draw(t);
        // colors is a static array, read with a null target, and colorIndex picks the current
        // frame's entry; the given colour 0x123456 must not show at all.
        Field colors = RichText.class.getDeclaredField("colors");
        colors.setAccessible(true);
        assertTrue(drawn.contains(((int[]) colors.get(null))[field(t, "colorIndex")]));
        assertFalse(drawn.contains(0x123456));
        // turning the gradient off keeps the next character
        t.reset();
        t.setText("a#nb", 180, 40, false, 0, 0xffffff);
        // Drawing with a null Graphics still advances cursorX, so the widths of the two strings
        // can be compared.
        t.draw(null, 0, 0);
        int plain = field(t, "cursorX");
        t.reset();
        t.setText("#s12a#sb", 180, 40, false, 0, 0xffffff);
        t.draw(null, 0, 0);
        // The same final cursor means the tags in the second string take no width and its last
        // character is still laid out.
        assertEquals(plain, field(t, "cursorX"));
        // a '#' at the end is text
        t.reset();
        assertTrue(t.setText("ab#", 180, 40, false, 0, 0xffffff));
    }

    @Test
    public void oneLinePagesStartOnTheirOwnLine() throws Exception {
        RichText t = new RichText(null, 0, 0);
        int line = field(t, "lineHeight");
        // A box exactly one line tall makes each line of "a\nb" its own page.
        t.setText("a\nb", 180, line, false, 0, 0xffffff);
        assertEquals(2, t.getPageCount());
        Field f = RichText.class.getDeclaredField("lineInfo");
        f.setAccessible(true);
        assertEquals(2, ((int[][]) f.get(t))[0][0]);
    }
}
