// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

import java.util.List;

/**
 * The children are kept, read and written in list order.
 */
public class CompoundTag extends Tag<List<Tag>> {
    public CompoundTag(String name, List<Tag> value) {
        super(name, value);
    }
}
