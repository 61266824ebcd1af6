/*
 * Drives the battle animation actions held in one action layer and hands their results to the
 * owner's battleMenu. onTouchAction runs for an action on each update: for id 78 it acts on frame
 * 1 according to the action state, and otherwise it calls markTarget while the timer is positive.
 * onDispatch runs once per action, guarded by the layer's finished flag. It either spawns the next
 * action in a chain or sets battleMenu.ready so the battle can continue. Both methods read
 * battleMenu.current as the acting unit slot and battleMenu.target as the opposing slot. Slots 0-2
 * and 3-5 form the two sides, matching the six entries in offsetX and offsetY.
 */
package unnamed;

/**
 * offsetX and offsetY give one screen offset per battle slot, indexed 0-5. Side 3-5 entries are
 * paired with width-relative placement wherever the acting slot is below 3, so the two sides face
 * each other across the screen.
 */
public final class CombatMenu extends com.action.ActionLayer {

    // 主游戏类引用
    GameCanvas owner;

    // 各位置的X坐标偏移
    int[] offsetX = {-50, -70, -40, 50, 70, 40};
    // 各位置的Y坐标偏移
    int[] offsetY = {20, 70, -20, 5, 55, -35};

    /**
     * 构造函数
     *
     * @param owner 主游戏类实例
     */
    public CombatMenu(GameCanvas owner) {
        // Passes true to the ActionLayer constructor, as the owner does when it builds battleMenu.
        super(true);
        this.owner = owner;
    }

    /**
     * Per-update handler for one action. The local `target` holds battleMenu.current, the unit
     * that is acting. The local `selected` holds battleMenu.target, the slot being attacked. Any
     * exception is printed and swallowed, which also skips updateAction for that update.
     */
    public final void onTouchAction(int actionIndex) {
        try {
            int width = GameCanvas.screenWidth;
            int height = GameCanvas.screenHeight;
            short actionId = this.getActionId(actionIndex);
            byte actionState = this.getActionState(actionIndex);
            byte target = this.owner.battleMenu.current;
            byte selected = this.owner.battleMenu.target;
            byte action = this.owner.battleMenu.actionType;
            byte timer = getTimer(actionIndex);
            // Id 78 reacts only on animation frame 1. In states 0 and 2 it flags the acting unit
            // finished in battleMenu, once. In state 1 it moves the unit up to its victim, and in
            // state 3 it moves the unit back home.
            if (actionId == 78) {
                if (this.getFrameIndex(actionIndex) == 1 && actionState == 0) {
                    if (!this.owner.battleMenu.isFinished(target)) {
                        this.owner.battleMenu.setFinished(target, true);
                    }
                } else if (this.getFrameIndex(actionIndex) == 1 && actionState == 1) {
                    if (target >= 3) {
                        // Acting unit on side 3-5: x is measured from the right edge, 20 px inside
                        // the victim's offset. Example: a 240-wide screen, victim slot 1 and
                        // camera at 0 give x = 240 - 70 - 20 = 150 and y = height/2 + 70. The
                        // mirror flag is false, and the action type is passed through.
                        this.owner.battleMenu.setAction(target, com.action.Camera.getX() + width + this.offsetX[selected] - 20, com.action.Camera.getY() + height / 2 + this.offsetY[selected], this.owner.battleMenu.getActionId(target), (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) action, (short) 0);
                    } else {
                        // Acting unit on side 0-2: it reads the opposite side's offsets at
                        // selected + 3, sits 20 px to the right, 5 px lower, and is drawn with the
                        // mirror flag true. Example: selected 0 reads offsetX[3] = 50, so x =
                        // cameraX + 70.
                        this.owner.battleMenu.setAction(target, com.action.Camera.getX() + this.offsetX[selected + 3] + 20, com.action.Camera.getY() + height / 2 + this.offsetY[selected + 3] + 5, this.owner.battleMenu.getActionId(target), (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) action, (short) 0);
                    }
                } else if (this.getFrameIndex(actionIndex) == 1 && actionState == 2) {
                    if (!this.owner.battleMenu.isFinished(target)) {
                        this.owner.battleMenu.setFinished(target, true);
                    }
                } else if (this.getFrameIndex(actionIndex) == 1 && actionState == 3) {
                    if (target >= 3) {
                        // The return move uses the unit's own slot offsets with action type 0.
                        // Side 3-5 is placed from the left edge, and side 0-2 from the right edge.
                        this.owner.battleMenu.setAction(target, com.action.Camera.getX() + this.offsetX[target], com.action.Camera.getY() + height / 2 + this.offsetY[target], this.owner.battleMenu.getActionId(target), (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    } else {
                        this.owner.battleMenu.setAction(target, com.action.Camera.getX() + width + this.offsetX[target], com.action.Camera.getY() + height / 2 + this.offsetY[target], this.owner.battleMenu.getActionId(target), (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }

                    // Set only after the return move, so the battle continues once the unit is
                    // back in place.
                    this.owner.battleMenu.ready = true;
                }
            } else if (timer > 0) {
                // For every id other than 78, battleMenu.markTarget is called on each update while
                // the timer is above zero.
                this.owner.battleMenu.markTarget();
            }

            // Advances the action after the state checks above, so frame 1 is tested before it
            // moves on.
            this.updateAction(actionIndex);
        } catch (Exception e) {
            System.out.println("扇子错误");
        }

    }

    /**
     * Called per action; each branch acts only while isFinished is false, so it takes effect once
     * for a given action. Ids 79-82, 85-87, 89-91 and 94 only set battleMenu.ready. Ids 93 and 95
     * finish without touching ready. Id 78 is tested separately from the chain that starts at 79.
     */
    public final void onDispatch(int actionIndex) {
        int width = GameCanvas.screenWidth;
        int height = GameCanvas.screenHeight;
        short actionId = this.getActionId(actionIndex);
        byte actionState = this.getActionState(actionIndex);
        byte target = this.owner.battleMenu.current;
        byte selected = this.owner.battleMenu.target;
        if (actionId == 78) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                // State 0 spawns a state-1 action of id 78 at the victim, using the same side test
                // and offsets as the move in onTouchAction. It leaves out the extra 5 px in y used
                // there.
                if (actionState == 0) {
                    if (target >= 3) {
                        this.addAction(com.action.Camera.getX() + width + this.offsetX[selected] - 20, com.action.Camera.getY() + height / 2 + this.offsetY[selected], (short) 78, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    } else {
                        this.addAction(com.action.Camera.getX() + this.offsetX[selected + 3] + 20, com.action.Camera.getY() + height / 2 + this.offsetY[selected + 3], (short) 78, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }
                } else if (actionState == 2) {
                    // As in state 3, party slots are placed from the right edge.
                    this.addAction(com.action.Camera.getX() + (target < 3 ? width : 0) + this.offsetX[target], com.action.Camera.getY() + height / 2 + this.offsetY[target], (short) 78, (byte) 3, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }
            }
        }

        if (actionId == 79) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 80) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 81) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 82) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 83) {
            // In state 10, ids 83, 84 and 88 fan out one follow-up per living unit in slots 3-5
            // (hp not 0) at that unit's position. Two living units produce two new actions. Any
            // other state ends the chain by setting ready.
            if (!this.isFinished(actionIndex)) {
                if (actionState == 10) {
                    for(int i = 0; i < 3; ++i) {
                        if (this.owner.battleMenu.hp[i + 3] != 0) {
                            // The 84 actions go into the scene's actors layer rather than this
                            // one. The 88 and 92 follow-ups are added to this layer, so the chain
                            // runs 83, 84, 88, 92.
                            this.owner.scene.actors.addAction(this.owner.battleMenu.getUnitX(i + 3), this.owner.battleMenu.getUnitY(i + 3) , (short) 84, (byte) 10, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    }

                    this.setFinished(actionIndex, true);
                } else {
                    this.setFinished(actionIndex, true);
                    this.owner.battleMenu.ready = true;
                }
            }
        } else if (actionId == 84) {
            if (!this.isFinished(actionIndex)) {
                if (actionState == 10) {
                    for(int i = 0; i < 3; ++i) {
                        if (this.owner.battleMenu.hp[i + 3] != 0) {
                            this.addAction(this.owner.battleMenu.getUnitX(i + 3), this.owner.battleMenu.getUnitY(i + 3) , (short) 88, (byte) 10, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    }

                    this.setFinished(actionIndex, true);
                } else {
                    this.setFinished(actionIndex, true);
                    this.owner.battleMenu.ready = true;
                }
            }
        } else if (actionId == 85) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 86) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 87) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 88) {
            if (!this.isFinished(actionIndex)) {
                if (actionState == 10) {
                    for(int i = 0; i < 3; ++i) {
                        if (this.owner.battleMenu.hp[i + 3] != 0) {
                            this.addAction(this.owner.battleMenu.getUnitX(i + 3), this.owner.battleMenu.getUnitY(i + 3) , (short) 92, (byte) 10, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    }

                    this.setFinished(actionIndex, true);
                } else {
                    this.setFinished(actionIndex, true);
                    this.owner.battleMenu.ready = true;
                }
            }
        } else if (actionId == 89) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 90) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 91) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 92) {
            if (!this.isFinished(actionIndex)) {
                if (actionState == 10) {
                    // The annihilate flag is cleared before the loop, so only one of the 92
                    // actions spawned per living unit applies the effect. That action zeroes the
                    // hp of each unit still alive in slots 3-5 and calls stepBack on it. When the
                    // flag is already false, state 10 finishes without setting ready.
                    if (this.owner.battleMenu.annihilate) {
                        this.owner.battleMenu.annihilate = false;
                        for(int i = 0; i < 3; ++i) {
                            if (this.owner.battleMenu.hp[i + 3] != 0) {
                                this.owner.battleMenu.hp[i + 3] = 0;
                                this.owner.battleMenu.stepBack(i + 3, 4, 0);
                            }
                        }

                        this.owner.battleMenu.ready = true;
                    }

                    this.setFinished(actionIndex, true);
                } else {
                    this.setFinished(actionIndex, true);
                    this.owner.battleMenu.ready = true;
                }
            }
        } else if (actionId == 93) {
            // Ids 93 and 95 only mark themselves finished. Something else must set
            // battleMenu.ready after them.
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
            }
        } else if (actionId == 94) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
                this.owner.battleMenu.ready = true;
            }
        } else if (actionId == 95) {
            if (!this.isFinished(actionIndex)) {
                this.setFinished(actionIndex, true);
            }
        }

    }
}
