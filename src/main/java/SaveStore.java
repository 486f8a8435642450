/*
 * Saves and loads a byte sequence as record 1 of a named RMS store, creating the store when it is
 * absent. openRead fetches the whole record at once, and readByte then hands it out byte by byte.
 * Writes are buffered in memory until close, which replaces record 1 if one exists or adds it
 * otherwise, then closes the store.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One RMS record store holding one record. openRead gives the record's bytes to readByte;
 * openWrite and writeByte collect a new record, which close writes.
 */
final class SaveStore {
    private String name;
    private RecordStore recordStore;
    private byte[] data;
    private int position;
    private ByteArrayOutputStream output;

    SaveStore(String name) {
        this.name = name;
    }

    /** Returns the record's length, 0 when there is none or the store can't be read. */
    final int openRead() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.name, true);
            this.data = null;
            this.position = 0;
            if (this.recordStore.getNumRecords() > 0) {
                this.data = this.recordStore.getRecord(1);
            }
            // Callers must read no more bytes than this length; when it is 0, data is null.
            return this.data == null ? 0 : this.data.length;
        } catch (Exception exception) {
            return 0;
        }
    }

    final byte readByte() {
        return this.data[this.position++];
    }

    final void openWrite() {
        this.output = new ByteArrayOutputStream();
        try {
            this.recordStore = RecordStore.openRecordStore(this.name, true);
        } catch (Exception exception) {
            this.recordStore = null;
        }
    }

    final void writeByte(byte value) {
        this.output.write(value);
    }

    /**
     * Store errors are swallowed. output is null unless openWrite ran, so close after openRead
     * only closes the store. Both fields are cleared either way, ready for the next open.
     */
    final void close() {
        try {
            if (this.recordStore != null) {
                if (this.output != null) {
                    byte[] bytes = this.output.toByteArray();
                    if (this.recordStore.getNumRecords() > 0) {
                        this.recordStore.setRecord(1, bytes, 0, bytes.length);
                    } else {
                        this.recordStore.addRecord(bytes, 0, bytes.length);
                    }
                }
                this.recordStore.closeRecordStore();
            }
        } catch (Exception exception) {
        }
        this.recordStore = null;
        this.output = null;
    }
}
