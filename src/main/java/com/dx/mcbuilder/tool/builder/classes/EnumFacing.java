/*
 * Six directions plus NONE, declared alphabetically, not by axis.
 */
package com.dx.mcbuilder.tool.builder.classes;

public enum EnumFacing {
    DOWN,
    EAST,
    NONE,
    NORTH,
    SOUTH,
    UP,
    WEST
}
