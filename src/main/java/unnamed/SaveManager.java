/*
 * Saves and restores game state in RMS record stores named recordPrefix plus a slot number, each
 * keeping its data in record 1. saveGame packs scene fields and GameData tables into one
 * fixed-size buffer, and loadGame reads them back in the same order, so the two must change
 * together. Tasks, the bag and the task tracker are saved and loaded through their own calls. The
 * settings slot holds four bytes.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.game.task.TaskStore;

public final class SaveManager {

	GameCanvas game;

	/**
	 * Slot 2 maps to the store name "11112".
	 */
	String recordPrefix = "1111";

	public SaveManager(GameCanvas gameMain) {
		game = gameMain;
	}

	/**
	 * When a store has no record 1, getRecord throws a RecordStoreException, which is caught and
	 * printed below.
	 */
	public final void loadGame(int i) {
		try {
			byte[] data = readRecord(recordPrefix + i);
			int p = 0;

			// saveGame writes 1 or 2 here, so only 1 means true.
			if (data[p++] == 1)
				game.scene.inStory = true;
			else
				game.scene.inStory = false;

			game.scene.mapId = data[p++];
			game.scene.plotStage = data[p++];
			game.scene.startTileX = data[p++];
			game.scene.startTileY = data[p++];
			GameData.mode = data[p++];
			game.scene.selectedLocation = data[p++];

			for (int j = 0; j < game.scene.locationLocked.length; j++) {
				game.scene.locationLocked[j] = data[p++];
			}

			// Java evaluates arguments left to right, so each readInt call consumes the next four
			// bytes in order.
			GameData.turn = readInt(data[p++], data[p++], data[p++], data[p++]);
			GameData.count = readInt(data[p++], data[p++], data[p++], data[p++]);

			for (int m = 0; m < 7; m++) {
				GameData.order[m] = readInt(data[p++], data[p++], data[p++],
						data[p++]);
				GameData.flags[m] = readInt(data[p++], data[p++], data[p++],
						data[p++]);
				GameData.counters[m] = readInt(data[p++], data[p++], data[p++],
						data[p++]);
			}

			for (int m = 0; m < 7; m++) {
				for (int mm = 0; mm < 15; mm++) {
					GameData.slots[m][mm] = readInt(data[p++], data[p++],
							data[p++], data[p++]);
				}
			}

			for (int m = 0; m < 7; m++) {
				for (int mm = 0; mm < 51; mm++) {
					GameData.grid[m][mm] = readInt(data[p++], data[p++],
							data[p++], data[p++]);
				}
			}

			for (int j = 0; j < game.scene.visitedMaps.length; j++) {
				game.scene.visitedMaps[j] = data[p++];
			}

			for (int j = 0; j < game.npcSprite.done.length; j++) {
				game.npcSprite.done[j] = data[p++];
			}

			TaskStore.load(i);
			GameData.slotNames[0] = TaskStore.getName(0);
			GameData.slotTexts[0] = TaskStore.getText(0);

			game.scene.bag.load(i);
			game.scene.taskTracker.load(recordPrefix);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	public final void saveGame(int i) {
		// The fixed part takes 7 + 8 + 84 + 420 + 1428 = 1947 bytes, leaving 252 for
		// locationLocked, visitedMaps and done together.
		byte[] data = new byte[2199];
		int p = 0;

		// Pixel to tile, so a hero x of 100 becomes tile 6.
		game.scene.startTileX = (byte) (game.hero.getX(0) / GameUtil.tileSize);
		game.scene.startTileY = (byte) (game.hero.getY(0) / GameUtil.tileSize);
		System.out.println("存的行:" + game.scene.startTileX);
		System.out.println("存的列：" + game.scene.startTileY);

		if (game.scene.inStory)
			p = writeByte(data, p, 1);
		else
			p = writeByte(data, p, 2);

		p = writeByte(data, p, game.scene.mapId);
		p = writeByte(data, p, game.scene.plotStage);
		p = writeByte(data, p, game.scene.startTileX);
		p = writeByte(data, p, game.scene.startTileY);

		p = writeByte(data, p, GameData.mode);
		p = writeByte(data, p, game.scene.selectedLocation);

		for (int j = 0; j < game.scene.locationLocked.length; j++) {
			p = writeByte(data, p, game.scene.locationLocked[j]);
		}

		p = writeInt(data, p, GameData.turn);
		p = writeInt(data, p, GameData.count);

		for (int m = 0; m < 7; m++) {
			p = writeInt(data, p, GameData.order[m]);
			p = writeInt(data, p, GameData.flags[m]);
			p = writeInt(data, p, GameData.counters[m]);
		}

		for (int m = 0; m < 7; m++) {
			for (int mm = 0; mm < 15; mm++) {
				p = writeInt(data, p, GameData.slots[m][mm]);
			}
		}

		for (int m = 0; m < 7; m++) {
			for (int mm = 0; mm < 51; mm++) {
				p = writeInt(data, p, GameData.grid[m][mm]);
			}
		}

		for (int j = 0; j < game.scene.visitedMaps.length; j++) {
			p = writeByte(data, p, game.scene.visitedMaps[j]);
		}

		for (int j = 0; j < game.npcSprite.done.length; j++) {
			p = writeByte(data, p, game.npcSprite.done[j]);
		}

		writeRecord(recordPrefix + i, data, data.length);

		try {
			TaskStore.save(i);
			game.scene.bag.save(i);
			game.scene.taskTracker.save(recordPrefix);
			clearSave(i + 1);
		} catch (Exception e) {
			System.out.println("出错了");
		}
	}

	/**
	 * Four bytes go into a 10-byte buffer and the rest stay zero; loadSettings reads them back in
	 * the same order.
	 */
	public final void saveSettings(int i) {
		try {

			byte[] data = new byte[10];
			int p = 0;
			p = writeByte(data, p, game.scene.fullVersion);
			p = writeByte(data, p, game.scene.expBonus);
			p = writeByte(data, p, game.scene.moneyBonus);
			p = writeByte(data, p, game.scene.flyUnlocked);

			clearSave(i + 1);
			writeRecord(recordPrefix + i, data, data.length);
			System.out.println("保存了");
		} catch (Exception e) {
			System.out.println("出错了");
		}
	}

	public final void loadSettings(int i) {
		try {
			System.out
					.println("============================================1");
			byte[] data = readRecord(recordPrefix + i);
			int p = 0;
			game.scene.fullVersion = data[p++];
			game.scene.expBonus = data[p++];
			game.scene.moneyBonus = data[p++];
			game.scene.flyUnlocked = data[p++];
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Little-endian: 0x01020304 is written as 04 03 02 01. Returns the next free position.
	 */
	public final int writeInt(byte[] data, int pos, int value) {
		data[pos++] = (byte) (value & 0xFF);
		data[pos++] = (byte) ((value >> 8) & 0xFF);
		data[pos++] = (byte) ((value >> 16) & 0xFF);
		data[pos++] = (byte) ((value >> 24) & 0xFF);
		return pos;
	}

	/**
	 * Keeps the low 8 bits; values above 127 come back negative because the reader gets a signed
	 * byte.
	 */
	public final int writeByte(byte[] data, int pos, int value) {
		data[pos++] = (byte) (value & 0xFF);
		return pos;
	}

	/**
	 * The masks undo sign extension, so a byte of -1 becomes 255 in its position.
	 */
	public final static int readInt(byte b0, byte b1, byte b2, byte b3) {
		return b0 & 0xFF | (b1 << 8) & 0x0000ff00 | (b2 << 16) & 0x00ff0000
				| (b3 << 24) & 0xff000000;
	}

	/**
	 * Creates the store if it is missing; the finally block closes it even when getRecord throws.
	 */
	final static byte[] readRecord(String i) throws RecordStoreException {
		RecordStore rs = null;
		rs = RecordStore.openRecordStore(i, true);
		try {
			return rs.getRecord(1);
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * A new store gets record 1 through addRecord, then setRecord writes it again.
	 * RecordStoreException is swallowed here, so callers see no failure.
	 */
	final static void writeRecord(String i, byte[] data, int size) {
		try {
			RecordStore rs = null;

			rs = RecordStore.openRecordStore(i, true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, size);
				}
				rs.setRecord(1, data, 0, size);
			} finally {
				rs.closeRecordStore();
			}

		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Writes 2057 zero bytes as the record for slot i.
	 */
	public final void clearSave(int i) {
		byte[] data = new byte[2057];
		int p = 0;
		writeRecord(recordPrefix + i, data, data.length);
		writeByte(data, p, 1);

	}

	/**
	 * Reads only the first byte of slot i into savedSlot.
	 */
	public final void loadExtra(int i) {
		try {
			byte[] data = readRecord(recordPrefix + i);
			int p = 0;

			game.scene.savedSlot = data[p++];

		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

}
