// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. Its
// stream classes hand the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt;

public class StringTag extends Tag<String> {
    public StringTag(String name, String value) {
        super(name, value);
    }
}
