// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. It hands
// the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import org.spout.nbt.Tag;

/**
 * Reads one tag per readTag call. Without compression nothing is read ahead of the tag, so
 * several streams can read records laid back to back in one InputStream.
 */
public class NBTInputStream {
    private final com.flowpowered.nbt.stream.NBTInputStream in;
    private final boolean littleEndian;

    public NBTInputStream(InputStream is, boolean compressed, boolean littleEndian) throws IOException {
        this.in = new com.flowpowered.nbt.stream.NBTInputStream(is, compressed, littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        this.littleEndian = littleEndian;
    }

    public Tag readTag() throws IOException {
        return FlowTags.fromFlow(in.readTag(), littleEndian);
    }

    /**
     * Also closes the underlying stream.
     */
    public void close() throws IOException {
        in.close();
    }
}
