/*
 * An actor manager whose per-actor action does nothing and whose idle callback disables every
 * enabled actor except those of type 180.
 */
package unnamed;

import com.action.ActorManager;

public final class IdleBehavior extends ActorManager {
	GameCanvas game;

	public IdleBehavior(final GameCanvas game) {
		super(true);
		this.game = game;
	}

	@Override
	public final void actOn(final int i) {
	}

	@Override
	public final void onIdle(final int i) {
		final short type = this.getTypeId(i);
		if (!this.isDisabled(i) && type != 180) {
			this.setDisabled(i, true);
		}
	}
}
