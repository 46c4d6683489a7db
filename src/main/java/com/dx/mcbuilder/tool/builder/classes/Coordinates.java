package com.dx.mcbuilder.tool.builder.classes;

/**
 * A block position, or a chunk index when used as one. Fields not given start at 0.
 */
public class Coordinates {
    public int x, y, z;

    public Coordinates() {
    }

    public Coordinates(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
