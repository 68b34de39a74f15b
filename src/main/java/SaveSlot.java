import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The purchase record: progress counts the purchase steps done, out of total. Progress is kept as
 * byte 0 of record 1 of the record store recordName.
 */
final class SaveSlot {

	String recordName;

	byte progress;

	byte total;

	String[] lines;

	SaveSlot(String recordName, byte total, byte defaultState, String[] lines) {
		this.recordName = recordName;
		this.total = total;
		this.lines = lines;
	}

	void save() {
		byte[] data = { progress };
		try {
			RecordStore store = RecordStore.openRecordStore(recordName, true);
			// A new store numbers its first record 1, so later saves overwrite that record.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, 1);
			} else {
				store.setRecord(1, data, 0, 1);
			}
			store.closeRecordStore();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
}
