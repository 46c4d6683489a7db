// Stand-in for the com.litl.leveldb Android binding, which no package registry serves. It hands
// every call on to an org.iq80.leveldb:leveldb DBIterator.
package com.litl.leveldb;

import org.iq80.leveldb.DBIterator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * A cursor over the keys in byte order. seekToFirst puts it before the first record, and each
 * next() moves it onto the following record, so the first next() reaches the first key. Moving
 * past the last record throws NoSuchElementException.
 */
public class Iterator {
    private final DBIterator iterator;
    private Map.Entry<byte[], byte[]> entry;

    Iterator(DBIterator iterator) {
        this.iterator = iterator;
    }

    public void seekToFirst() {
        iterator.seekToFirst();
        entry = null;
    }

    public void next() {
        entry = iterator.next();
    }

    /**
     * Throws IllegalStateException when next() has not reached a record yet.
     */
    public byte[] getKey() {
        if (entry == null) {
            throw new IllegalStateException("Iterator is not on a record");
        }
        return entry.getKey();
    }

    public void close() {
        try {
            iterator.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
