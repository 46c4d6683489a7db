// Stand-in for JNBT (org.jnbt), which no package registry serves. NBTInputStream hands the
// reading on to com.flowpowered:flow-nbt and converts its tags to these classes.
package org.jnbt;

/**
 * An NBT value; names are kept only as the keys of a CompoundTag. Kinds without a class of their
 * own here are read as plain Tags holding their Java value.
 */
public class Tag {
    private final Object value;

    Tag(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
