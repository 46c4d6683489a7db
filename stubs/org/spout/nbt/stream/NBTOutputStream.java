// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. It hands
// the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

import org.spout.nbt.Tag;

/**
 * Without compression each tag goes straight through to the underlying stream, so a stream that
 * is never closed loses nothing.
 */
public class NBTOutputStream {
    private final com.flowpowered.nbt.stream.NBTOutputStream out;

    public NBTOutputStream(OutputStream os, boolean compressed, boolean littleEndian) throws IOException {
        this.out = new com.flowpowered.nbt.stream.NBTOutputStream(os, compressed, littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public void writeTag(Tag tag) throws IOException {
        out.writeTag(FlowTags.toFlow(tag));
    }

    /**
     * Also closes the underlying stream.
     */
    public void close() throws IOException {
        out.close();
    }
}
