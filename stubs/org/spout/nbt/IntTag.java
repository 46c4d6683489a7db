// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

public class IntTag extends Tag<Integer> {
    public IntTag(String name, int value) {
        super(name, value);
    }
}
