// Stand-in for JNBT (org.jnbt), which no package registry serves. NBTInputStream hands the
// reading on to com.flowpowered:flow-nbt and converts its tags to these classes.
package org.jnbt;

import java.util.List;

public class ListTag extends Tag {
    ListTag(List<Tag> value) {
        super(value);
    }
}
