/*
 * Static game state shared by the program, with no instances. init allocates each array only when
 * it is null and then resets the contents, so it serves both as first setup and as a reset. clear
 * drops grid, flags, slots and counters so the next init reallocates them, while order keeps its
 * array and contents.
 */
package unnamed;

public final class GameData {

    static int[][] grid;
    static int[] order;
    static int[] flags;
    static int[][] slots;
    static int[] counters;
    static int turn;
    static int count = 3;

    /**
     * codes and spiritNames both hold seven entries.
     */
    static final int[] codes = new int[]{68, 69, 70, 72, 71, 73, 74};
    static final String[] spiritNames = new String[]{"燕飞", "谢灵珊", "清风道长", "巨猿灵兽", "地石灵兽", "fei蝠灵兽", "妖火灵兽"};
    /**
     * The first four entries describe spirit beasts priced at 200 灵石 each; the fifth is the
     * purchase confirmation, warning that a new beast starts at level 0 and replaces one of the
     * same kind.
     */
    static final String[] spiritDescs = new String[]{
        "巨猿灵兽：体力与守备的成长值很高，属于血牛型，会习得提高全队防御力和援护的技能,200灵石",
        "地石灵兽：力量的成长值很高，属于攻击型，会习得提高全队攻击力的技能，200灵石",
        "眼蝠灵兽：速度的成长值极高，属于敏捷型，会习得提高全队速度的技能,200灵石",
        "鬼火灵兽：法力与灵力的成长值很高，属于法术型，会习得各种强力的法术,200灵石",
        "确定够买?新购买的灵兽为0级，将覆盖您以前同种类的灵兽"
    };
    static String[] slotNames = new String[]{"", "", "", ""};
    static String[] slotTexts = new String[]{"", "", "", ""};
    static byte mode = 1;

    static final void clear() {
        grid = null;
        flags = null;
        slots = null;
        counters = null;
    }

    static final void init() {
        if (grid == null) {
            grid = new int[8][51];
        }
        if (order == null) {
            order = new int[8];
        }
        if (slots == null) {
            slots = new int[8][15];
        }
        if (counters == null) {
            counters = new int[8];
        }
        if (flags == null) {
            flags = new int[8];
        }
        // Only flags[0] ends as 1; every other flag becomes 0.
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                flags[i] = 1;
            } else {
                flags[i] = 0;
            }
        }
        // Entries 0 to 6 of order become their own index; order[7] keeps its previous value, which
        // is 0 right after allocation.
        order[0] = 0;
        order[1] = 1;
        order[2] = 2;
        order[3] = 3;
        order[4] = 4;
        order[5] = 5;
        order[6] = 6;
        mode = 1;
        for (int i = 0; i < 8; i++) {
            // Each grid row is reset to 0, 1, ..., 50; every row has the length of row 0.
            for (int j = 0; j < grid[0].length; j++) {
                grid[i][j] = j;
            }
            // Only four slot names and texts exist, so the reset covers indexes 0 to 3.
            if (i < 4) {
                slotNames[i] = "";
                slotTexts[i] = "";
            }
        }
    }
    static int[] ids;

    static {
        int[] reserved = new int[]{46, 47, 48, 49, 50, 54, 53, 15, 16, 17, 18, 19};
        ids = new int[]{24, 25, 26, 27, 7, 8, 9, 10, 11, 14, 15, 16, 17, 18, 19, 46, 47, 48,
            49, 50, 54, 53, 20, 38, 82, 40, 42, 41, 43, 44, 45, 83, 84, 85, 86, 87, 88, 89, 90, 91, 91,
            55, 56, 57, 58, 59, 60, 92, 93, 94, 96};
    }
}
