// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

import java.util.List;

/**
 * The element class gives the list's tag kind when it is written, even when the list is empty.
 */
public class ListTag<T extends Tag<?>> extends Tag<List<T>> {
    private final Class<T> type;

    public ListTag(String name, Class<T> type, List<T> value) {
        super(name, value);
        this.type = type;
    }

    /**
     * Declared here so that a raw ListTag still returns a List.
     */
    @Override
    public List<T> getValue() {
        return super.getValue();
    }

    public Class<T> getElementType() {
        return type;
    }
}
