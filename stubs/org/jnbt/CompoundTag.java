// Stand-in for JNBT (org.jnbt), which no package registry serves. NBTInputStream hands the
// reading on to com.flowpowered:flow-nbt and converts its tags to these classes.
package org.jnbt;

import java.util.Map;

/**
 * Children by name, in the order they were read.
 */
public class CompoundTag extends Tag {
    CompoundTag(Map<String, Tag> value) {
        super(value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Tag> getValue() {
        return (Map<String, Tag>) super.getValue();
    }
}
