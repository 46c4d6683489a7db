package com.dx.mcbuilder.tool.builder.helpers;

import com.dx.mcbuilder.tool.builder.classes.EnumFacing;
import com.dx.mcbuilder.tool.builder.classes.Schematic;

/**
 * Turns a plan a quarter about the vertical axis. Cells are indexed (y * length + z) * width + x,
 * with x to the east and z to the south.
 */
public class SchematicRotationHelper {

    /**
     * UP (+90) turns the plan clockwise as seen from above, the way Minecraft's yaw grows, and
     * DOWN (-90) turns it back; both swap width and length and move each cell's id and data
     * together, in new arrays. Any other facing returns schematic itself. Example: in a plan 3
     * wide and 2 long, UP moves (x 0, z 0) to (x 1, z 0) of the 2-wide result, and DOWN moves it
     * to (x 0, z 2).
     */
    public Schematic rotateSchematic(EnumFacing facing, short width, short height, short length, Schematic schematic) {
        if (facing != EnumFacing.UP && facing != EnumFacing.DOWN) {
            return schematic;
        }
        byte[] ids = new byte[width * height * length];
        byte[] data = new byte[ids.length];
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < length; z++) {
                for (int x = 0; x < width; x++) {
                    int from = (y * length + z) * width + x;
                    // The result is length wide and width long.
                    int to;
                    if (facing == EnumFacing.UP) {
                        to = (y * width + x) * length + (length - 1 - z);
                    } else {
                        to = (y * width + (width - 1 - x)) * length + z;
                    }
                    ids[to] = schematic.blocksId[from];
                    data[to] = schematic.blocksData[from];
                }
            }
        }
        return new Schematic(length, height, width, ids, data);
    }
}
