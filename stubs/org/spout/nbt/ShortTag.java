// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

public class ShortTag extends Tag<Short> {
    public ShortTag(String name, short value) {
        super(name, value);
    }
}
