// Stand-in for JNBT (org.jnbt), which no package registry serves. NBTInputStream hands the
// reading on to com.flowpowered:flow-nbt and converts its tags to these classes.
package org.jnbt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads gzip-compressed, big-endian NBT, the layout of .schematic files.
 */
public class NBTInputStream {
    private final com.flowpowered.nbt.stream.NBTInputStream in;

    public NBTInputStream(InputStream is) throws IOException {
        in = new com.flowpowered.nbt.stream.NBTInputStream(is);
    }

    public Tag readTag() throws IOException {
        return convert(in.readTag());
    }

    /**
     * Also closes the underlying stream.
     */
    public void close() throws IOException {
        in.close();
    }

    private static Tag convert(com.flowpowered.nbt.Tag<?> tag) {
        if (tag instanceof com.flowpowered.nbt.CompoundTag) {
            Map<String, Tag> children = new LinkedHashMap<>();
            for (com.flowpowered.nbt.Tag<?> child : ((com.flowpowered.nbt.CompoundTag) tag).getValue()) {
                children.put(child.getName(), convert(child));
            }
            return new CompoundTag(children);
        }
        if (tag instanceof com.flowpowered.nbt.ListTag) {
            List<Tag> elements = new ArrayList<>();
            for (com.flowpowered.nbt.Tag<?> element : ((com.flowpowered.nbt.ListTag<?>) tag).getValue()) {
                elements.add(convert(element));
            }
            return new ListTag(elements);
        }
        if (tag instanceof com.flowpowered.nbt.ShortTag) {
            return new ShortTag((Short) tag.getValue());
        }
        if (tag instanceof com.flowpowered.nbt.ByteArrayTag) {
            return new ByteArrayTag((byte[]) tag.getValue());
        }
        return new Tag(tag.getValue());
    }
}
