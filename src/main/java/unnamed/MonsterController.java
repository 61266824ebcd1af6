/*
 * Runs each monster's tick against the hero actor at index 0. An enabled monster may first wander;
 * type 168 then walks onto the hero and starts a battle on contact, while other types chase when
 * their attack box overlaps the hero's body. Movement and animation follow. pendingTarget, shared
 * by all monsters, lets one monster at a time own the alert effect in idleBehavior slot 10.
 */
package unnamed;

import com.action.ActorManager;

public final class MonsterController extends ActorManager {
	private GameCanvas game;
	/**
	 * Index of the monster that spawned the alert effect, or -1 when none has; set and cleared in
	 * actOn, or cleared by resetTarget.
	 */
	int pendingTarget;

	public MonsterController(final boolean enabled, final GameCanvas game) {
		super(enabled);
		this.pendingTarget = -1;
		this.game = game;
	}

	public final void resetTarget() {
		this.pendingTarget = -1;
	}

	@Override
	public final void actOn(final int i) {
		final short type = this.getTypeId(i);
		final int left = this.getX(i) + this.getAttackX(i);
		final int top = this.getY(i) + this.getAttackY(i);
		final int right = left + this.getAttackWidth(i);
		final int bottom = top + this.getAttackHeight(i);
		try {
			if (!this.isDisabled(i)) {
				this.updateIdleCounter(i);
			}
			if (!this.isDisabled(i)) {
				if (type == 168) {
					// Type 168 moves only while its body box overlaps the hero's and the scene is
					// not frozen; otherwise it is set back to action 0.
					if (this.isPathClear(i) && !this.game.scene.frozen) {
						this.steerTowards(i);
					} else if (this.getAction(i) != 0) {
						this.setAction(i, 0, 0);
					}
				} else if (this.canAttack(i)) {
					this.chase(i);
					// Show the alert effect once for the first monster that spots the hero
					if (this.pendingTarget == -1 && !this.game.scene.frozen) {
						this.pendingTarget = i;
						// Spawned as type 180, which IdleBehavior's onIdle never disables.
						this.game.scene.idleBehavior.spawn(10, right, top, (short) 180, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 2, (short) 0);
					}
				} else if (this.pendingTarget == i) {
					// Only the owner clears the alert, once its attack box no longer touches the
					// hero, which frees the slot for the next monster.
					if (!this.game.scene.idleBehavior.isDisabled(10)) {
						this.game.scene.idleBehavior.setDisabled(10, true);
					}
					this.pendingTarget = -1;
				}
				if (this.game.scene.fastMode) {
					GameUtil.adjustMove(this, i, left, top, right, bottom, this.getSpeedX(i), this.getSpeedY(i), 3, 3);
				} else {
					GameUtil.adjustMove(this, i, left, top, right, bottom, this.getSpeedX(i), this.getSpeedY(i), 1, 3);
				}
				this.updateFrame(i);
			}
			// Runs after movement, so while plotStage is below 13 a type 19 monster ends each tick
			// pinned 35 pixels above the hero, overriding adjustMove.
			if (type == 19 && this.game.scene.plotStage < 13 && !this.isDisabled(i)) {
				this.setPosition(i, this.game.hero.getX(0), this.game.hero.getY(0) - 35);
			}
		} catch (Exception ex) {
			System.out.println("错误" + i);
			System.out.println("ID：" + type);
			System.out.println("UID:" + this.getUid(i));
			System.out.println("动作" + this.getAction(i));
		}
	}

	@Override
	public final void onIdle(final int i) {
	}

	public final boolean isPathClear(final int i) {
		final int x = this.getX(i) + this.getBodyX(i);
		final int y = this.getY(i) + this.getBodyY(i);
		final int width = this.getBodyWidth(i);
		final int height = this.getBodyHeight(i);
		final int heroX = this.game.hero.getX(0) + this.game.hero.getBodyX(0);
		final int heroY = this.game.hero.getY(0) + this.game.hero.getBodyY(0);
		final int heroWidth = this.game.hero.getBodyWidth(0);
		final int heroHeight = this.game.hero.getBodyHeight(0);
		return this.game.scene.intersects(x, y, width, height, heroX, heroY, heroWidth, heroHeight);
	}

	public final void steerTowards(final int i) {
		final int x = this.getX(i);
		final int y = this.getY(i);
		final int heroLeft = this.game.hero.getX(0) + this.game.hero.getBodyX(0);
		final int heroTop = this.game.hero.getY(0) + this.game.hero.getBodyY(0);
		final int heroRight = heroLeft + this.game.hero.getBodyWidth(0);
		final int heroBottom = heroTop + this.game.hero.getBodyHeight(0);
		// Compares the monster's origin, not its body box, with the hero's body edges; e.g. with a
		// hero body from 100 to 120, x 90 gives unflipped action 5, x 110 goes to the vertical
		// checks, and x 130 gives flipped action 5.
		if (x < heroLeft && x < heroRight) {
			if (this.getAction(i) != 5) {
				this.setFlipped(i, false);
				this.setAction(i, 5, 0);
				return;
			}
		} else if (x <= heroLeft || x <= heroRight) {
			// Within the hero's horizontal span, a position above the body gives action 4 and one
			// below gives action 3. Inside the body, the fight starts only when hero.mode is 0 and
			// the action is not already 0.
			if (y < heroTop && y < heroBottom) {
				if (this.getAction(i) != 4) {
					this.setAction(i, 4, 0);
				}
			} else if (y > heroTop && y > heroBottom) {
				if (this.getAction(i) != 3) {
					this.setAction(i, 3, 0);
				}
			} else if (this.getAction(i) != 0 && this.game.hero.mode == 0) {
				// Reached the hero: remove this monster and switch to battle
				this.setAction(i, 0, 0);
				this.setDisabled(i, true);
				this.startFight();
			}
			return;
		}
		if (this.getAction(i) != 5) {
			this.setFlipped(i, true);
			this.setAction(i, 5, 0);
		}
	}

	public final void startFight() {
		this.game.scene.musicWasOn = GameCanvas.musicEnabled;
		GameCanvas.musicEnabled = false;
		GameCanvas.musicName = "firght.mid";
		this.game.hero.setAction(0, this.game.hero.baseFrame, 0);
		final HeroSprite hero = this.game.hero;
		this.game.hero.offY = 0;
		hero.offX = 0;
		this.game.scene.inBattle = true;
		this.game.scene.prepareBattle();
		this.game.scene.enterBattle();
	}

	public final boolean canAttack(final int i) {
		return this.game.scene.intersects(this.getX(i) + this.getAttackX(i), this.getY(i) + this.getAttackY(i), this.getAttackWidth(i), this.getAttackHeight(i), this.game.hero.getX(0) + this.game.hero.getBodyX(0), this.game.hero.getY(0) + this.game.hero.getBodyY(0), this.game.hero.getBodyWidth(0), this.game.hero.getBodyHeight(0));
	}

	public final void chase(final int i) {
		final short type = this.getTypeId(i);
		// Type 15 never reacts. If the hero does action 2 on either side, the monster takes action
		// 2 facing the hero. If the hero is above doing 1, it takes 0; below doing 0, it takes 1.
		if (type == 15) {
			return;
		}
		if (this.game.hero.getX(0) < this.getX(i) && this.game.hero.getAction(0) == 2) {
			this.setFlipped(i, true);
			if (this.getAction(i) != 2) {
				this.setAction(i, 2, 0);
			}
		} else if (this.game.hero.getX(0) > this.getX(i) && this.game.hero.getAction(0) == 2) {
			this.setFlipped(i, false);
			if (this.getAction(i) != 2) {
				this.setAction(i, 2, 0);
			}
		} else if (this.game.hero.getY(0) < this.getY(i) && this.game.hero.getAction(0) == 1) {
			if (this.getAction(i) != 0) {
				this.setAction(i, 0, 0);
			}
		} else if (this.game.hero.getY(0) > this.getY(i) && this.game.hero.getAction(0) == 0 && this.getAction(i) != 1) {
			this.setAction(i, 1, 0);
		}
	}

	public final void updateIdleCounter(final int i) {
		// Only aiMode 100 wanders. The timer is zeroed after each pick, so from a start of 0 a new
		// action is chosen on every 50th call.
		if (this.getAiMode(i) == 100) {
			final int ticks = this.getTimer(i) + 1;
			this.setTimer(i, (short) ticks);
			// Every 50 ticks pick a random action and facing
			if (ticks == 50) {
				final int action = GameUtil.randomInRange(0, 5);
				if (action == 2 || action == 5) {
					if (GameUtil.randomInRange(0, 2) == 0) {
						this.setFlipped(i, false);
					} else {
						this.setFlipped(i, true);
					}
				}
				this.setAction(i, action, 0);
				this.setTimer(i, (short) 0);
			}
		}
	}
}
