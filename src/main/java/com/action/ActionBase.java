package com.action;

import unnamed.GameUtil;

/**
 * Base of GameUtil: the engine's names for GameUtil's actor helpers.
 */
public class ActionBase {

    public static void moveActor(NpcList list, int i, int left, int top, int right, int bottom, int dx, int dy, int max, int min) {
        GameUtil.adjustMove(list, i, left, top, right, bottom, dx, dy, max, min);
    }

    public static void enterMap(byte entry, NpcList list, boolean back) {
        GameUtil.applyState(entry, list, back);
    }
}
