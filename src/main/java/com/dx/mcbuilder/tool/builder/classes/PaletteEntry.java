/*
 * A palette record pairing a string id with an int data value.
 */
package com.dx.mcbuilder.tool.builder.classes;

public class PaletteEntry {
    public String id;
    public int data;

    public PaletteEntry() {
    }

    public PaletteEntry(String id, int data) {
        this.id = id;
        this.data = data;
    }

}
