/*
 * Packs two ints and trailing bytes into fixed-size little-endian arrays. compileKey gives 9
 * bytes: key1 at 0-3, key2 at 4-7, version at 8. compileNewKey gives 10, with key3 at 8 and
 * version at 9. E.g. key1 = 1 begins 01 00 00 00.
 */
package com.dx.mcbuilder.tool.builder.classes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KeyCompile {

    private final static int KEY_SIZE = 9, NEW_KEY_SIZE = 10;

    public static byte[] compileKey(int key1, int key2, byte version) {
        return ByteBuffer.allocate(KEY_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(key1)
                .putInt(key2)
                .put(version).array();
    }
    public static byte[] compileNewKey(int key1, int key2, byte key3, byte version) {
        return ByteBuffer.allocate(NEW_KEY_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(key1)
                .putInt(key2)
                .put(key3)
                .put(version).array();
    }
}
