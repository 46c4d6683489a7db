// Stand-in for the Spout NBT library (org.spout.nbt), which no package registry serves. It hands
// the (de)serialisation on to com.flowpowered:flow-nbt.
package org.spout.nbt.stream;

import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.DoubleTag;
import com.flowpowered.nbt.EndTag;
import com.flowpowered.nbt.IntArrayTag;
import com.flowpowered.nbt.LongTag;
import com.flowpowered.nbt.ShortArrayTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spout.nbt.ByteTag;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;

/**
 * Converts between these tag classes and flow-nbt's.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class FlowTags {
    /**
     * Element classes of lists in both directions; any other element kind is a plain Tag here.
     */
    private static final Map<Class, Class> TO_FLOW = new HashMap<>();
    private static final Map<Class, Class> FROM_FLOW = new HashMap<>();

    static {
        pair(ByteTag.class, com.flowpowered.nbt.ByteTag.class);
        pair(ShortTag.class, com.flowpowered.nbt.ShortTag.class);
        pair(IntTag.class, com.flowpowered.nbt.IntTag.class);
        pair(FloatTag.class, com.flowpowered.nbt.FloatTag.class);
        pair(StringTag.class, com.flowpowered.nbt.StringTag.class);
        pair(ListTag.class, com.flowpowered.nbt.ListTag.class);
        pair(CompoundTag.class, com.flowpowered.nbt.CompoundTag.class);
    }

    private FlowTags() {
    }

    private static void pair(Class spout, Class flow) {
        TO_FLOW.put(spout, flow);
        FROM_FLOW.put(flow, spout);
    }

    /**
     * flow-nbt 1.0.0 reads little-endian floats and doubles without swapping their bytes, so
     * littleEndian swaps them back here.
     */
    static Tag fromFlow(com.flowpowered.nbt.Tag<?> tag, boolean littleEndian) {
        String name = tag.getName();
        Object value = tag.getValue();
        if (tag instanceof com.flowpowered.nbt.CompoundTag) {
            List<Tag> children = new ArrayList<>();
            for (com.flowpowered.nbt.Tag<?> child : ((com.flowpowered.nbt.CompoundTag) tag).getValue()) {
                children.add(fromFlow(child, littleEndian));
            }
            return new CompoundTag(name, children);
        }
        if (tag instanceof com.flowpowered.nbt.ListTag) {
            com.flowpowered.nbt.ListTag<?> list = (com.flowpowered.nbt.ListTag<?>) tag;
            List<Tag> elements = new ArrayList<>();
            for (com.flowpowered.nbt.Tag<?> element : list.getValue()) {
                elements.add(fromFlow(element, littleEndian));
            }
            // Lists of long, double or array tags come back with element class Tag, where the
            // library has classes of its own such as LongTag and DoubleTag.
            Class type = FROM_FLOW.get(list.getElementType());
            return new ListTag(name, type != null ? type : Tag.class, elements);
        }
        if (tag instanceof com.flowpowered.nbt.ByteTag) {
            return new ByteTag(name, (Byte) value);
        }
        if (tag instanceof com.flowpowered.nbt.ShortTag) {
            return new ShortTag(name, (Short) value);
        }
        if (tag instanceof com.flowpowered.nbt.IntTag) {
            return new IntTag(name, (Integer) value);
        }
        if (tag instanceof com.flowpowered.nbt.FloatTag) {
            float f = (Float) value;
            return new FloatTag(name, littleEndian ? Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(f))) : f);
        }
        if (tag instanceof com.flowpowered.nbt.StringTag) {
            return new StringTag(name, (String) value);
        }
        if (tag instanceof DoubleTag && littleEndian) {
            return new Tag<>(name, Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits((Double) value))));
        }
        return new Tag<>(name, value);
    }

    /**
     * Lists and compounds go by their class, every other tag by the class of its value.
     */
    static com.flowpowered.nbt.Tag<?> toFlow(Tag tag) {
        String name = tag.getName();
        Object value = tag.getValue();
        if (tag instanceof CompoundTag) {
            CompoundMap map = new CompoundMap();
            for (Tag child : ((CompoundTag) tag).getValue()) {
                map.put(toFlow(child));
            }
            return new com.flowpowered.nbt.CompoundTag(name, map);
        }
        if (tag instanceof ListTag) {
            List<com.flowpowered.nbt.Tag<?>> elements = new ArrayList<>();
            for (Object element : (List) value) {
                elements.add(toFlow((Tag) element));
            }
            // In the library each tag kind has its own class, so the element class alone gives the
            // kind; here a list whose element class is Tag, such as one holding Long values, falls
            // through to the branch below and takes its kind from the first converted element,
            // LongTag in that case.
            Class type = TO_FLOW.get(((ListTag) tag).getElementType());
            if (type == null) {
                // A list of plain Tags takes the kind of its first element; an empty one is
                // written with the end kind.
                type = elements.isEmpty() ? EndTag.class : elements.get(0).getClass();
            }
            return new com.flowpowered.nbt.ListTag(name, type, elements);
        }
        if (value instanceof Byte) {
            return new com.flowpowered.nbt.ByteTag(name, (Byte) value);
        }
        if (value instanceof Short) {
            return new com.flowpowered.nbt.ShortTag(name, (Short) value);
        }
        if (value instanceof Integer) {
            return new com.flowpowered.nbt.IntTag(name, (Integer) value);
        }
        if (value instanceof Long) {
            return new LongTag(name, (Long) value);
        }
        if (value instanceof Float) {
            return new com.flowpowered.nbt.FloatTag(name, (Float) value);
        }
        if (value instanceof Double) {
            return new DoubleTag(name, (Double) value);
        }
        if (value instanceof byte[]) {
            return new com.flowpowered.nbt.ByteArrayTag(name, (byte[]) value);
        }
        if (value instanceof int[]) {
            return new IntArrayTag(name, (int[]) value);
        }
        if (value instanceof short[]) {
            return new ShortArrayTag(name, (short[]) value);
        }
        // Any value not matched above is written as a string tag, whereas the library picks the
        // kind from the tag's own class.
        return new com.flowpowered.nbt.StringTag(name, (String) value);
    }
}
