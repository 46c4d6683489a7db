// Stand-in for the com.litl.leveldb Android binding, which no package registry serves. It hands
// every call on to org.iq80.leveldb:leveldb (Iq80DBFactory), with tables stored uncompressed.
package com.litl.leveldb;

import org.iq80.leveldb.CompressionType;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * One LevelDB folder. Nothing can be read or written until open or open_old has run, and
 * failures come back as unchecked exceptions.
 */
public class DB {
    private final File path;
    private org.iq80.leveldb.DB db;

    public DB(File path) {
        this.path = path;
    }

    /**
     * Opens the folder, creating an empty database if there is none.
     */
    public void open() {
        try {
            db = Iq80DBFactory.factory.open(path, new Options().createIfMissing(true).compressionType(CompressionType.NONE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Opens a world from before MCPE 1.0; the table format is the same, so this is open().
     */
    public void open_old() {
        open();
    }

    /**
     * Returns null when the key is missing.
     */
    public byte[] get(byte[] key) {
        return db.get(key);
    }

    public void put(byte[] key, byte[] value) {
        db.put(key, value);
    }

    public void delete(byte[] key) {
        db.delete(key);
    }

    public void write(WriteBatch batch) {
        db.write(batch.batch);
    }

    public Iterator iterator() {
        return new Iterator(db.iterator());
    }

    /**
     * Does nothing when the database is not open, so it is safe in error paths.
     */
    public void close() {
        if (db == null) {
            return;
        }
        try {
            db.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            db = null;
        }
    }
}
