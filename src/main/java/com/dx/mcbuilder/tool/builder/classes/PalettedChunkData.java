package com.dx.mcbuilder.tool.builder.classes;

import java.util.ArrayList;

/**
 * One 16x16x16 subchunk. Each of the 4096 blockIndexes points into palette.
 */
public class PalettedChunkData{

    public int[] blockIndexes;
    public ArrayList<PaletteEntry> palette;

    /**
     * The palette starts empty, so getBlock throws until an entry is added.
     */
    public PalettedChunkData() {
        blockIndexes = new int[16*16*16];
        palette = new ArrayList<>();
    }
    /**
     * The flag's value is ignored. Air at palette index 0 makes every zeroed index valid.
     */
    public PalettedChunkData(boolean any){
        blockIndexes = new int[16*16*16];
        palette = new ArrayList<>();
        for(int i=0; i<(16*16*16); i++) blockIndexes[i] = 0;
        PaletteEntry entry = new  PaletteEntry("minecraft:air",0);
        palette.add(entry);
    }


    // Return the block data of a tile in the subchunk
    public PaletteEntry getBlock(int tileID) {
        // Compute tile's palette data and returns it
        return palette.get(blockIndexes[tileID]);
    }

    // Return the block's ID of a tile in the subchunk
    public String getId(int tileID) {
        // tileID must be 0 to 4095, and its stored index must exist in palette.
        return palette.get(blockIndexes[tileID]).id;
    }

}
