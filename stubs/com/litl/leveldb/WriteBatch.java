// Stand-in for the com.litl.leveldb Android binding, which no package registry serves. It hands
// the records on to an org.iq80.leveldb:leveldb WriteBatchImpl, which DB.write stores at once.
package com.litl.leveldb;

import org.iq80.leveldb.impl.WriteBatchImpl;

import java.nio.ByteBuffer;

public class WriteBatch {
    final WriteBatchImpl batch = new WriteBatchImpl();

    public WriteBatch() {
    }

    /**
     * Copies the bytes from each buffer's position to its limit; the buffers are not moved.
     */
    public void put(ByteBuffer key, ByteBuffer value) {
        batch.put(bytes(key), bytes(value));
    }

    public void close() {
        batch.close();
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }
}
