/*
 * Keeps five scores and five unlock flags and persists them as one record in the "swapData" record
 * store. serialize writes five ints followed by five booleans, and load reads them back in that
 * same order, so the two must change together. save adds the record when the store is empty and
 * otherwise overwrites record 1. load writes defaults when no record exists yet. Exceptions are
 * caught and ignored throughout, so a failure leaves the fields as they were or partly read.
 */
package Swap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

final class SaveData {
    boolean[] unlocked = new boolean[5];
    int[] scores = new int[5];
    /**
     * A loop counter shared by serialize and load.
     */
    private int index;
    private boolean newRecord;

    /**
     * Produces 25 bytes: five 4-byte ints, then five 1-byte booleans. If writing fails it returns
     * null.
     */
    private byte[] serialize() {
        byte[] result = null;
        ByteArrayOutputStream out = null;
        DataOutputStream dos = null;
        try {
            out = new ByteArrayOutputStream();
            dos = new DataOutputStream(out);
            this.index = 0;
            while (this.index < this.scores.length) {
                dos.writeInt(this.scores[this.index]);
                ++this.index;
            }
            this.index = 0;
            while (this.index < this.unlocked.length) {
                dos.writeBoolean(this.unlocked[this.index]);
                ++this.index;
            }
            result = out.toByteArray();
        } catch (Exception ex) {
        } finally {
            try {
                dos.close();
            } catch (Exception ex) {
            }
            try {
                out.close();
            } catch (Exception ex) {
            }
        }
        return result;
    }

    private void writeRecord(RecordStore store, byte[] data, int index) {
        try {
            // A fresh record store gives its first added record ID 1, which is why both load and
            // the overwrite branch use ID 1.
            if (this.newRecord) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreNotFoundException ex) {
        } catch (Exception ex) {
        }
    }

    public final void save() {
        SaveData sv = this;
        try {
            final RecordStore defaultDB = RecordStore.openRecordStore("swapData", true);
            // The store is opened with creation enabled, so a first save makes it and then adds
            // the record.
            if (defaultDB.getNumRecords() <= 0) {
                sv.newRecord = true;
            } else {
                sv.newRecord = false;
            }
            sv.writeRecord(defaultDB, sv.serialize(), 1);
            defaultDB.closeRecordStore();
        } catch (Exception ex2) {
        }
    }

    public final void load() {
        try {
            final RecordStore defaultDB = RecordStore.openRecordStore("swapData", true);
            // With no record yet, all scores become 0 and every unlock flag becomes true, and the
            // defaults are saved before returning.
            if (defaultDB.getNumRecords() <= 0) {
                defaultDB.closeRecordStore();
                // no saved record yet: write the defaults
                final SaveData saveData = this;
                saveData.index = 0;
                while (saveData.index < saveData.scores.length) {
                    saveData.scores[saveData.index] = 0;
                    ++saveData.index;
                }
                saveData.index = 1;
                while (saveData.index < saveData.unlocked.length) {
                    saveData.unlocked[saveData.index] = true;
                    ++saveData.index;
                }
                saveData.unlocked[0] = true;
                this.save();
                return;
            }
            DataInputStream dis = null;
            byte[] data = defaultDB.getRecord(1);
            final SaveData sv = this;
            try {
                final DataInputStream in = dis = new DataInputStream(new ByteArrayInputStream(data));
                sv.index = 0;
                // Fields are read in place, so a short or damaged record leaves earlier fields
                // updated and later ones unchanged.
                while (sv.index < sv.scores.length) {
                    sv.scores[sv.index] = in.readInt();
                    ++sv.index;
                }
                sv.index = 0;
                while (sv.index < sv.unlocked.length) {
                    sv.unlocked[sv.index] = in.readBoolean();
                    ++sv.index;
                }
            } catch (Exception ex) {
            } finally {
                try {
                    dis.close();
                } catch (Exception ex2) {
                }
            }
            defaultDB.closeRecordStore();
        } catch (Exception ex3) {
        }
    }
}
