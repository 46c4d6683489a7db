// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

/**
 * A named NBT value. Kinds without a class of their own here (long, double and the array tags)
 * are read as plain Tags holding their Java value (Long, Double, byte[], int[], short[]), and
 * the value's class decides the kind they are written back as.
 */
public class Tag<T> {
    private final String name;
    private final T value;

    public Tag(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
