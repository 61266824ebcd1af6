/*
 * Player sprite driven by keys and by per-frame updates. Key presses set a direction, the target
 * frame and the per-frame offsets offX and offY, which updateSprite hands to GameUtil.adjustMove
 * for the sprite at idx; releases restore a standing frame and zero both offsets. Each update also
 * checks the tile for a map exit through enterTile and for a task trigger, which starts scripts
 * through game.script and advances TaskManager. mode selects the frame block and speed through
 * refresh, and the star key toggles it where the scene allows.
 */
package unnamed;

import unnamed.MapView;
import com.action.SpriteSet;
import com.game.task.TaskManager;

public final class HeroSprite extends SpriteSet {

    private GameCanvas game;
    /**
     * Action that the next setAction applies; pressKey and releaseKey compare it with the current
     * action and apply it only when they differ.
     */
    public byte frame;
    public byte mode = 0;
    /**
     * Direction index 0, 1 or 2 set by pressKey; refresh adds it to the mode's frame block, and
     * scene changes and triggers reset the action to it.
     */
    public byte baseFrame;
    /**
     * Signed per-frame movement on each axis; pressKey sets it to plus or minus speed and every
     * key release zeroes both.
     */
    public byte offX;
    public byte offY;
    /**
     * Step copied into offX and offY; refresh sets 5 in modes 0 and 2 and 10 otherwise, and a new
     * value reaches the offsets only on the next key press.
     */
    public byte speed = 5;
    /**
     * Sprite index that movement, triggers and actions apply to; enterTile and onAnimationEnd use
     * index 0 directly.
     */
    public byte idx = 0;
    public byte frameIdle = 0;
    public byte frameUp = 1;
    public byte frameRight = 2;
    public byte frameDown = 3;
    public byte frameLeft = 4;
    public byte frameFlip = 5;

    public HeroSprite(GameCanvas game) {
        super(true);
        this.game = game;
        init(1, (byte) 3);
    }

    public final void update() {
        refresh();
    }

    public final void updateSprite(int index) {
        int dx = 0;
        int dy = 0;
        int left = getX(index) + getBaseX(index);
        int top = getY(index) + getBaseY(index);
        int right = left + getBaseWidth(index);
        int bottom = top + getBaseHeight(index);
        // The trigger is looked up before enterTile runs, so it uses the map id from before any
        // scene change this frame and still fires afterwards.
        int kind = TaskManager.findTrigger(game.scene.mapId, game.scene.visitedMaps[game.scene.mapId], getX(index) / GameUtil.tileSize, getY(index) / GameUtil.tileSize);
        if (index == idx) {
            enterTile();
            if (mode == 0) {
                // Mode 0 passes 1 as the ninth argument of adjustMove only while no script runs;
                // during scripts and in mode 1 it passes 3, and any other mode skips adjustMove
                // for that frame.
                if (game.script.running == false) {
                    GameUtil.adjustMove(this, idx, left, top, right, bottom, offX, offY, 1, 3);
                } else {
                    GameUtil.adjustMove(this, idx, left, top, right, bottom, offX, offY, 3, 3);
                }
            } else if (mode == 1) {
                GameUtil.adjustMove(this, idx, left, top, right, bottom, offX, offY, 3, 3);
            }
            // On a trigger the hero is reset to its direction's base action, the trigger's script
            // runs with its finish script queued, task 0 is finished and the tracker refreshed.
            if (kind >= 0) {
                setAction(idx, baseFrame, 0);
                game.script.runScript(TaskManager.getScriptName(kind));
                game.script.queueScript(TaskManager.getFinishScriptName(kind));
                TaskManager.finishTask(0);
                game.scene.taskTracker.refresh(true);
            }
        }
        animate(index);
    }

    /**
     * While a script event is active, finishing action 3, 4 or 5 ends the event and sets sprite 0
     * to action 0, 1 or 2, clearing the offset on that action's axis. In mode 0 these are
     * frameDown, frameLeft and frameFlip, mapped to frameIdle, frameUp and frameRight, the same
     * standing frames releaseKey picks.
     */
    public final void onAnimationEnd(int index) {
        if (game.script.eventActive) {
            if (getAction(index) == 3) {
                game.script.eventActive = false;
                setAction(0, 0, 0);
                offY = 0;
            }
            if (getAction(index) == 4) {
                game.script.eventActive = false;
                setAction(0, 1, 0);
                offY = 0;
            }
            if (getAction(index) == 5) {
                game.script.eventActive = false;
                setAction(0, 2, 0);
                offX = 0;
            }
        }
    }

    public final void refresh() {
        // frame indices and speed depend on the movement mode
        byte nextFrame = (byte) (mode * 24 + baseFrame);
        // Idle, up and right frames step 24 per mode while down, left and flip step 6, so mode 1
        // gives 24, 25, 26 and 9, 10, 11; frame becomes the mode's block plus baseFrame, e.g. mode
        // 1 with baseFrame 2 gives 26.
        frameIdle = (byte) (mode * 24 + 0);
        frameUp = (byte) (mode * 24 + 1);
        frameRight = (byte) (mode * 24 + 2);
        frameDown = (byte) (mode * 6 + 3);
        frameLeft = (byte) (mode * 6 + 4);
        frameFlip = (byte) (mode * 6 + 5);
        frame = (byte) nextFrame;
        if (mode == 0 || mode == 2) {
            speed = 5;
        } else {
            speed = 10;
        }
    }

    /**
     * Entering mode 1 is unconditional; leaving any other mode for 0 needs canMove, and a refusal
     * returns before refresh so frames and speed stay unchanged.
     */
    public final void toggleMode() {
        if (mode == 0) {
            mode = 1;
        } else {
            if (!canMove()) {
                return;
            }
            mode = 0;
        }
        refresh();
    }

    /**
     * True only when the map tile under sprite idx is 0; otherwise message 0 is shown unless a
     * message is already visible.
     */
    public final boolean canMove() {
        if (MapView.tileAt(getX(idx), getY(idx)) == 0) {
            return true;
        }
        if (!game.scene.messageVisible) {
            game.scene.showMessage(0);
        }
        return false;
    }

    public final void enterTile() {
        // No exits are taken while a story sequence runs.
        if (game.scene.inStory) {
            return;
        }
        // exit at the hero's position; [0] is the target scene, [1] its kind
        short[] exit = MapView.getExit(getX(0), getY(0));
        // Each gated exit kind (0 to 5 and 12) needs its matching scene flag, and a closed one
        // shows message 24 and leaves the hero in place; kinds outside that set pass without a
        // check.
        if (exit[0] != -1) {
            if (exit[1] == 0) {
                if (!game.scene.exitNorth) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 1) {
                if (!game.scene.exitSouth) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 2) {
                if (!game.scene.exitWest) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 3) {
                if (!game.scene.exitEast) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 4) {
                if (!game.scene.exitPortal) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 5) {
                if (!game.scene.exitStairs) {
                    game.scene.showMessage(24);
                    return;
                }
            } else if (exit[1] == 12) {
                if (!game.scene.exitGate) {
                    game.scene.showMessage(24);
                    return;
                }
            }
            // changeScene receives the old scene id, because mapId is only overwritten on the
            // next line.
            game.scene.changeScene(exit[0], game.scene.mapId);
            game.scene.mapId = (byte) exit[0];
            if (game.scene.fullVersion == 0) {
                // In chapter 22, entering scene 0 with fullVersion 0 switches to canvas state 4 and
                // moves the hero down 20, with no scene reload.
                if (game.scene.plotStage == 22) {
                    if (game.scene.mapId == 0) {
                        GameCanvas.state = 4;
                        game.scene.purchaseStep = 0;
                        game.scene.purchaseItem = 0;
                        game.textBox.reset();
                        setY(0, getY(0) + 20);
                        setAction(0, 0, 0);
                        offY = 0;
                        offX = 0;
                        // This early return skips the reload, the entrance update and the mode
                        // reset below.
                        return;
                    }
                }
            }
            // Task tracking hears of the move only while plotStage is below 78; exit[2] is passed
            // along with the target scene and kind.
            if (game.scene.plotStage < 78) {
                game.scene.taskTracker.enterScene(exit[2], exit[0], exit[1]);
            }
            // Arriving in scene 0 marks the world map as opened before the reload.
            if (game.scene.mapId == 0) {
                game.scene.worldMapOpen = true;
            }
            // After the reload the entrance kind is recorded, the hero stands at its base action
            // and mode drops back to 0, with refresh restoring mode-0 frames and speed 5.
            game.scene.reloadScene();
            game.scene.entrance = (byte) exit[1];
            setAction(idx, baseFrame, 0);
            mode = 0;
            refresh();
        }
    }

    public final void onKeyPress(int key) {
        pressKey(key);
    }

    public final void onKeyRelease(int key) {
        releaseKey(key);
    }

    /**
     * Keys are matched as MIDP keypad codes or game actions: 50 or UP, 56 or DOWN, 52 or LEFT, 54
     * or RIGHT, 53 or FIRE, and 42 for the star key.
     */
    public final void pressKey(int key) {
        int current = getAction(idx);
        if (key == 50 || key == 1) {
            // During a script event each direction is accepted only at one plotStage, 9 for up, 10
            // down, 11 left and 12 right; pendingAction then reports 1 to 4 to the script.
            if (game.script.eventActive && game.scene.plotStage != 9) {
                return;
            }
            // Vertical moves start only when offX is 0 and horizontal ones only when offY is 0, so
            // one axis moves at a time; left and right share frameFlip, so a horizontal press is
            // ignored while either horizontal action plays, and only the flip state tells them
            // apart.
            if (current != frameDown && offX == 0) {
                frame = frameDown;
                baseFrame = 0;
                offY = (byte) -speed;
                game.script.pendingAction = 1;
            }
        } else if (key == 56 || key == 6) {
            if (game.script.eventActive && game.scene.plotStage != 10) {
                return;
            }
            if (current != frameLeft && offX == 0) {
                frame = frameLeft;
                baseFrame = 1;
                offY = speed;
                game.script.pendingAction = 2;
            }
        } else if (key == 52 || key == 2) {
            if (game.script.eventActive && game.scene.plotStage != 11) {
                return;
            }
            if (current != frameFlip && offY == 0) {
                setFlipped(idx, true);
                frame = frameFlip;
                baseFrame = 2;
                offX = (byte) -speed;
                game.script.pendingAction = 3;
            }
        } else if (key == 54 || key == 5) {
            if (game.script.eventActive && game.scene.plotStage != 12) {
                return;
            }
            if (current != frameFlip && offY == 0) {
                setFlipped(idx, false);
                frame = frameFlip;
                baseFrame = 2;
                offX = speed;
                game.script.pendingAction = 4;
            }
        } else if (key == 53 || key == 8) {
            // Interaction needs a pending target and a current action of 2 or less; a task whose
            // command matches the target's script id takes priority, otherwise the generic say
            // script runs with say_ plus that id queued.
            if (game.monsterController.pendingTarget != -1 && current <= 2) {
                int id = TaskManager.findByCommand(game.monsterController.getScriptId(game.monsterController.pendingTarget));
                System.out.println("启动命令ID"+game.monsterController.getScriptId(game.monsterController.pendingTarget));
                if (id >= 0) {
                    System.out.println("完成任务ID："+TaskManager.getTaskId(0));
                    game.script.runScript(TaskManager.getScriptName(id));
                    game.script.queueScript(TaskManager.getFinishScriptName(id));
                    TaskManager.finishTask(0);
                    game.scene.taskTracker.refresh(true);
                    return;
                }
                game.script.runScript("say");
                game.script.queueScript("say_" + game.monsterController.getScriptId(game.monsterController.pendingTarget));
            }
        } else if (key == 42) {
            byte scene = game.scene.mapId;
            // Mode toggling is refused in these scenes with message 28; elsewhere it also needs
            // flyUnlocked to be 1.
            if (scene == 1 || scene == 2 || scene == 9 || scene == 10 || scene == 13 || scene == 14 || scene == 15 || scene == 16 || scene == 17 || scene == 18 || scene == 19 || scene == 20 || scene == 21 || scene == 39 || scene == 40 || scene == 41 || scene == 42 || scene == 81 || scene == 82 || scene == 83 || scene == 85) {
                game.scene.showMessage(28);
            } else {
                if (game.scene.flyUnlocked != 1) {
                    game.scene.showMessage(29);
                } else {
                    toggleMode();
                }
            }
        }
        // Only a changed frame restarts the action, so repeated presses of a direction already
        // playing keep the running animation.
        if (current != frame) {
            setAction(idx, frame, 0);
        }
    }

    /**
     * Up restores frameIdle, down frameUp, and left or right frameRight. Both offsets are cleared
     * on any release, including FIRE or star, so every release zeroes the movement that
     * updateSprite hands to adjustMove.
     */
    public final void releaseKey(int key) {
        int current = getAction(idx);
        if (key == 50 || key == 1) {
            if (current != frameIdle) {
                frame = frameIdle;
            }
        } else if (key != 56 && key != 6) {
            if (key == 52 || key == 2) {
                if (current != frameRight) {
                    frame = frameRight;
                }
            } else if (key == 54 || key == 5) {
                if (current != frameRight) {
                    frame = frameRight;
                }
            }
        } else {
            if (current != frameUp) {
                frame = frameUp;
            }
        }
        if (current != frame) {
            setAction(idx, frame, 0);
        }
        offY = 0;
        offX = 0;
    }
}
