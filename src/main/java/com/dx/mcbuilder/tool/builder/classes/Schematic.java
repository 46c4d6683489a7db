/*
 * Holds a schematic's three dimensions with separate arrays of block ids and data values. The
 * no-argument constructor gives zero sizes and one shared one-element array, so writing
 * blocksId[0] also changes blocksData[0].
 */
package com.dx.mcbuilder.tool.builder.classes;

public class Schematic {
    public short width,height,length;
    public byte[] blocksId,blocksData;

    public Schematic() {
        byte[] zero = {0x00};
        width = 0;
        height = 0;
        length = 0;
        blocksId = zero;
        blocksData = zero;
    }
    public Schematic(short width, short height, short length, byte[] blocksId, byte[] blocksData) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.blocksId = blocksId;
        this.blocksData = blocksData;
    }
}
