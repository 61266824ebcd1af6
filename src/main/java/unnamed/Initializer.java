/*
 * Builds and advances per-character values in GameData.grid from the scene's attrData table.
 * initAll must run after attrData is loaded: it resets the counters and tables, loads characters 0
 * to 2, then sets each one's level threshold. levelUp adds the growth columns 20 to 32 to the base
 * columns. computeNextLevel derives the threshold in column 18 from the level in column 10.
 */
package unnamed;

public final class Initializer {

	GameScene state;

	public Initializer(GameScene s) {
		state = s;
	}

	/**
	 * computeNextLevel comes last because it reads the level that initStats wrote to column 10; it
	 * also zeroes column 11.
	 */
	public final void initAll() {
		resetBasics();
		resetTables();
		initStats();
		for (byte i = 0; i < 3; i++) {
			computeNextLevel(i);
		}
	}

	/**
	 * Replaces the state left by initAll with a preset: turn, count, flags and counters, plus
	 * columns 0 to 3 and 49 to 50 set to 900 for characters 2 to 4, and a rebuilt bag.
	 */
	public final void loadDefaults() {
		state.fadingIn = true;

		GameData.turn = 2;
		GameData.count = 3;
		GameData.flags[0] = 1;
		GameData.flags[2] = 2;
		GameData.flags[3] = 0;
		GameData.flags[4] = 0;
		GameData.counters[2] = 3;
		GameData.slots[2][0] = 190;
		GameData.slots[2][1] = 191;
		GameData.slots[2][2] = 192;

		GameData.grid[4][49] = GameData.grid[3][49] = GameData.grid[2][49] = GameData.grid[2][0] = GameData.grid[2][1] = GameData.grid[4][0] = GameData.grid[4][1] = GameData.grid[3][0] = GameData.grid[3][1] = 900;
		GameData.grid[4][50] = GameData.grid[3][50] = GameData.grid[2][50] = GameData.grid[2][2] = GameData.grid[2][3] = GameData.grid[4][2] = GameData.grid[4][3] = GameData.grid[3][2] = GameData.grid[3][3] = 900;

		state.bag.reset();

		// Fills slots[2][0] to [11] with 185 to 196 and adds one each of items 80 to 82 and 0 to 2
		// to the freshly emptied bag.
		for (int i = 0; i < 12; i++) {
			GameData.slots[2][i] = 185 + i;

			if (i < 3) {
				state.bag.addItems(80 + i, 1);
				state.bag.addItems(i, 1);
			}
		}
	}

	private void resetBasics() {
		int i;

		GameData.turn = 1;
		GameData.count = 1;

		// flags[0] becomes 2; flags 1 to 6 become 0.
		for (i = 0; i < 7; i++) {
			if (i == 0) {
				GameData.flags[i] = 2;
			} else {
				GameData.flags[i] = 0;
			}
		}
	}

	/**
	 * Sets all 7 counters to 0 and all 105 slots to -1, then gives row 1 five entries, with
	 * counters[1] set to match that count.
	 */
	private void resetTables() {
		for (int i = 0; i < 7; i++) {
			GameData.counters[i] = 0;
			for (int j = 0; j < 15; j++) {
				GameData.slots[i][j] = -1;
			}
		}

		GameData.counters[1] = 5;
		GameData.slots[1][0] = 185;
		GameData.slots[1][1] = 187;
		GameData.slots[1][2] = 190;
		GameData.slots[1][3] = 192;
		GameData.slots[1][4] = 194;

	}

	/**
	 * Characters 0 to 2 take their values from attrData rows 0 to 2; attribute 1 seeds both
	 * columns 0 and 1, and attribute 2 seeds both 2 and 3. Growth for characters 0 and 1 comes
	 * from rows 8 and 9 through randomInRange(1, value), so a table value of 5 gives 1 to 4.
	 */
	private void initStats() {
		int i;

		for (i = 0; i < 3; i++) {
			GameData.grid[i][10] = state.attrData.getValue(i, 0);
			GameData.grid[i][1] = state.attrData.getValue(i, 1);
			GameData.grid[i][0] = state.attrData.getValue(i, 1);
			GameData.grid[i][3] = state.attrData.getValue(i, 2);
			GameData.grid[i][2] = state.attrData.getValue(i, 2);
			GameData.grid[i][4] = state.attrData.getValue(i, 3);
			GameData.grid[i][5] = state.attrData.getValue(i, 4);
			GameData.grid[i][6] = state.attrData.getValue(i, 5);
			GameData.grid[i][25] = state.attrData.getValue(i, 6);
			GameData.grid[i][9] = state.attrData.getValue(i, 7);
			GameData.grid[i][13] = state.attrData.getValue(i, 8);
			GameData.grid[i][15] = state.attrData.getValue(i, 9);
			GameData.grid[i][14] = state.attrData.getValue(i, 10);
			GameData.grid[i][16] = state.attrData.getValue(i, 11);
			GameData.grid[i][17] = state.attrData.getValue(i, 12);
		}
		for (i = 0; i < 2; i++) {
			GameData.grid[i][20] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 0));
			GameData.grid[i][21] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 1));
			GameData.grid[i][22] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 2));
			GameData.grid[i][23] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 3));
			GameData.grid[i][24] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 4));
			GameData.grid[i][26] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 5));
			GameData.grid[i][27] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 6));
			GameData.grid[i][28] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 7));
			GameData.grid[i][30] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 8));
			GameData.grid[i][29] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 9));
			GameData.grid[i][31] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 10));
			GameData.grid[i][32] = GameUtil
					.randomInRange(1, state.attrData.getValue(i + 8, 11));

		}

		// Columns 33 to 38 of all 7 characters start at -1.
		for (i = 0; i < 7; i++) {
			GameData.grid[i][33] = -1;
			GameData.grid[i][34] = -1;

			GameData.grid[i][35] = -1;
			GameData.grid[i][36] = -1;

			GameData.grid[i][37] = -1;
			GameData.grid[i][38] = -1;
		}

		GameData.grid[0][12] = 1;
	}

	/**
	 * Base values come from attrData row i - 3 and growth from row i + 11, so character 3 reads
	 * rows 0 and 14. Level starts at 1.
	 */
	public final void initCharacter(int i) {
		GameData.grid[i][10] = 1;
		GameData.grid[i][1] = state.attrData.getValue(i - 3, 1);
		GameData.grid[i][0] = GameData.grid[i][1];
		GameData.grid[i][3] = state.attrData.getValue(i - 3, 2);
		GameData.grid[i][2] = GameData.grid[i][3];
		GameData.grid[i][4] = state.attrData.getValue(i - 3, 3);
		GameData.grid[i][5] = state.attrData.getValue(i - 3, 4);
		GameData.grid[i][6] = state.attrData.getValue(i - 3, 5);
		GameData.grid[i][25] = state.attrData.getValue(i - 3, 6);
		GameData.grid[i][9] = state.attrData.getValue(i - 3, 7);
		GameData.grid[i][13] = state.attrData.getValue(i - 3, 8);
		GameData.grid[i][15] = state.attrData.getValue(i - 3, 9);
		GameData.grid[i][14] = state.attrData.getValue(i - 3, 10);
		GameData.grid[i][16] = state.attrData.getValue(i - 3, 11);
		GameData.grid[i][17] = state.attrData.getValue(i - 3, 11);
		GameData.grid[i][20] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 0));
		GameData.grid[i][21] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 1));
		GameData.grid[i][22] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 2));
		GameData.grid[i][23] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 3));
		GameData.grid[i][24] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 4));
		GameData.grid[i][26] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 5));
		GameData.grid[i][27] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 6));
		GameData.grid[i][28] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 7));
		GameData.grid[i][30] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 8));
		GameData.grid[i][29] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 9));
		GameData.grid[i][31] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 10));
		GameData.grid[i][32] = GameUtil.randomInRange(1,
				state.attrData.getValue(i + 11, 11));

		GameData.grid[i][11] = 0;
		computeNextLevel((byte) i);

		GameData.counters[6] = 1;
		GameData.slots[6][0] = 187;
	}

	/**
	 * With L the level in column 10, column 18 becomes ((L-1)^3 + 60) / 5 * (2(L-1) + 60) + 60,
	 * using integer division. Level 1 gives 12 * 60 + 60 = 780. Level 2 gives 61 / 5 = 12, so 12 *
	 * 62 + 60 = 804.
	 */
	public final void computeNextLevel(byte i) {
		GameData.grid[i][18] = ((GameData.grid[i][10] - 1)
				* (GameData.grid[i][10] - 1) * (GameData.grid[i][10] - 1)
				+ 60) / 5 * ((GameData.grid[i][10] - 1) * 2 + 60) + 60;

		GameData.grid[i][11] = 0;
	}

	/**
	 * The test is strictly greater: at a threshold of 780, a column 11 value of 780 does not level
	 * up but 781 does. A call raises at most one level.
	 */
	public final boolean checkLevelUp(int i) {
		if (GameData.grid[i][11] > GameData.grid[i][18]) {
			levelUp((byte) i);
			return true;
		}
		return false;
	}

	/**
	 * Adds the growth values to the base columns and refills columns 0 and 2 from 1 and 3. After
	 * state.recalcStats, columns 0 and 2 are overwritten from 49 and 50. computeNextLevel then
	 * zeroes column 11, so any amount above the old threshold is dropped.
	 */
	public final void levelUp(int i) {
		GameData.grid[i][10] += 1;
		GameData.grid[i][1] += GameData.grid[i][20];
		GameData.grid[i][3] += GameData.grid[i][21];
		GameData.grid[i][0] = GameData.grid[i][1];
		GameData.grid[i][2] = GameData.grid[i][3];
		GameData.grid[i][4] += GameData.grid[i][22];
		GameData.grid[i][5] += GameData.grid[i][23];
		GameData.grid[i][6] += GameData.grid[i][24];
		GameData.grid[i][25] += GameData.grid[i][26];
		GameData.grid[i][9] += GameData.grid[i][27];
		GameData.grid[i][13] += GameData.grid[i][28];
		GameData.grid[i][15] += GameData.grid[i][30];
		GameData.grid[i][14] += GameData.grid[i][29];
		GameData.grid[i][16] += GameData.grid[i][31];
		GameData.grid[i][17] += GameData.grid[i][32];
		state.recalcStats(i);
		GameData.grid[i][0] = GameData.grid[i][49];
		GameData.grid[i][2] = GameData.grid[i][50];

		computeNextLevel((byte) i);
	}
}
