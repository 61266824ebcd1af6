/*
 * Makes the record store named by storeName hold exactly amount records, each the single byte -1;
 * setStoreName must run first. An empty store is filled; a store with a different count is deleted
 * and refilled when recreate is true, and only logged otherwise. Any exception is printed and
 * swallowed.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class ArchiveStore {
	private static String storeName = null;

	public static final void setStoreName(final String storeName) {
		ArchiveStore.storeName = storeName;
	}

	public static final void setArchiveAmount(final byte amount, final boolean recreate) {
		try {
			final byte[] emptyRecord = { -1 };
			final RecordStore recordStore = RecordStore.openRecordStore(ArchiveStore.storeName, true);
			if (recordStore.getNumRecords() == 0) {
				for (int i = 0; i < amount; ++i) {
					recordStore.addRecord(emptyRecord, 0, emptyRecord.length);
				}
				recordStore.closeRecordStore();
			} else if (recordStore.getNumRecords() != amount) {
				if (recreate) {
					// The store is closed before deletion because RMS refuses to delete a store
					// that is still open; every earlier record is lost.
					recordStore.closeRecordStore();
					RecordStore.deleteRecordStore(ArchiveStore.storeName);
					final RecordStore newStore = RecordStore.openRecordStore(ArchiveStore.storeName, true);
					for (int j = 0; j < amount; ++j) {
						newStore.addRecord(emptyRecord, 0, emptyRecord.length);
					}
					newStore.closeRecordStore();
				} else {
					System.out.println(new StringBuffer().append("SetArchiveAmount Error: RecordStore.getNumRecords() != ").append(amount).toString());
					recordStore.closeRecordStore();
				}
			} else {
				recordStore.closeRecordStore();
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer().append("SetArchiveAmount Error:").append(ex.toString()).toString());
		}
	}
}
