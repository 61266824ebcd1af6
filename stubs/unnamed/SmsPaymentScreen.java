// Stand-in for the SMS billing SDK. No message is ever sent and every purchase answers unpaid:
// confirm() ends in the "not paid" notice, so phaseEnd (paid) is never reached and the game
// grants nothing. Only a test may set paid.
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SmsPaymentScreen {

    public static int defaultStartLevel = 0;

    public int phaseIdle = 3;
    public int phaseEnd = 4;
    public int phaseNext = 5;
    public int phase;

    boolean paid;
    private int color;
    private int item;

    private static final String[] DESCRIPTIONS = {"开启完整版游戏。", "战斗获得金钱翻倍。", "战斗获得经验三倍。", "开启飞行功能，按*键起飞。"};

    public void initialize(MIDlet midlet, String serviceId, String channel, String countFile, String timeFile,
            String contact, boolean enabled, int volume, int startLevel, int width, int height) {
        phase = 0;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSmsSupported() {
        return false;
    }

    public String getDescription(int item) {
        return DESCRIPTIONS[item];
    }

    /** Shows the purchase notice for the item (phase 1). */
    public void start(int item, int level) {
        this.item = item;
        phase = 1;
    }

    public void confirm() {
        phase = paid ? phaseEnd : phaseNext;
    }

    public void cancel() {
        phase = 0;
    }

    public void draw(Graphics g) {
        g.setColor(color);
        String text = phase == 1 ? "购买：" + DESCRIPTIONS[item] : phase == phaseIdle ? "确认购买？" : phase == phaseNext ? (paid ? "购买成功" : "购买失败，未付费") : "";
        g.drawString(text, 10, 40, Graphics.TOP | Graphics.LEFT);
    }
}
