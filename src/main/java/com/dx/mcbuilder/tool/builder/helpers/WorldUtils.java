/*
 * Builds flat-terrain subchunk bytes, writes any missing ones into a LevelDB world database, and
 * reads a world's level.dat to check its generator setting. Each generator applies the same rule
 * per absolute Y: bedrock at Y 0 and 1, stone below heightMapData - 3, dirt up to heightMapData -
 * 1, grass at heightMapData and air above. createPalettedChunk uses block names and gen_chunk and
 * gen_new_chunk use numeric ids. gen_lower_chunks stores either the palette encoding, made by
 * createPalettedChunk and PalettedFormatHelper, or the raw layout from gen_new_chunk.
 */
package com.dx.mcbuilder.tool.builder.helpers;

import com.dx.mcbuilder.tool.builder.classes.KeyCompile;
import com.dx.mcbuilder.tool.builder.classes.PaletteEntry;
import com.dx.mcbuilder.tool.builder.classes.PalettedChunkData;
import com.litl.leveldb.DB;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

public class WorldUtils {
    private static final byte BLOCK_DATA = 0x30;
    /**
     * Record type byte passed to compileNewKey for each subchunk key that gen_lower_chunks reads
     * and writes.
     */
    private static final byte NEW_BLOCK_DATA = 0x2f;

    public boolean checkWorld(String path){
        // The path must contain "/db"; everything from its first occurrence is replaced with
        // "/level.dat". This line runs outside the try, so a path without "/db" throws to the
        // caller.
        String newpath = path.substring(0, path.indexOf("/db")) + "/level.dat";
        boolean flatWorld=false;
        try (BufferedInputStream file = new BufferedInputStream(new FileInputStream(newpath))) {
            // The first 8 bytes are skipped before the root compound is read.
            file.skip(8);
            NBTInputStream nis = new NBTInputStream(file, false, true);
            CompoundTag tag = (CompoundTag) nis.readTag();
            file.close();
            for (Tag founded : tag.getValue()) {
                String tagName = founded.getName();

                // Gives true only when a top-level "Generator" int tag equals 2; a missing tag or
                // any read error gives false.
                if (tagName.equals("Generator")) {
                    if (((IntTag) founded).getValue() == 2) {
                        flatWorld = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flatWorld;
    }


    public PalettedChunkData createPalettedChunk(int subchunkY, int heightMapData){
        String block;
        PalettedChunkData paletteData=new PalettedChunkData(true);

        // The no-argument helper is enough here because setBlockInChunk does not use the id table.
        PalettedFormatHelper palettedFormatHelper=new PalettedFormatHelper();

        for (int x = 0; x < 16; x++ ) { /* YZX order for storage */
            for (int z = 0; z < 16; z++ ){
                for (int y = 0; y < 16; y++ ) {
                    // With heightMapData 64, subchunk 3 covers Y 48..63: stone up to 60 and dirt
                    // from 61, while grass at 64 falls in subchunk 4.
                    int Y=y+(subchunkY*16);
                    if(Y>1) {
                        if (Y < heightMapData - 3) {
                            block = "minecraft:stone";
                        } else if (Y < heightMapData) {
                            block = "minecraft:dirt";
                        } else if (Y == heightMapData) {
                            block = "minecraft:grass";
                        } else {
                            block = "minecraft:air";
                        }
                    } else {
                        block = "minecraft:bedrock";
                    }

                    paletteData = palettedFormatHelper.setBlockInChunk(paletteData, new PaletteEntry(block, 0), x, y, z);
                    if (Y > heightMapData) {
                        paletteData = palettedFormatHelper.setBlockInChunk(paletteData, new PaletteEntry("minecraft:air", 0), x, y, z);
                    }
                }
            }
        }
        return paletteData;
    }

    public byte[] gen_chunk(int y, int heightMapData, byte[] chunk) {
        // The buffer is 83200 bytes: block ids fill the first 32768 (16 x 16 x 128), followed by
        // 16384 zeros and 16384 bytes of 0xFF. The tail from 65536 is copied from chunk or zeroed.
        byte[] buf = new byte[82048 + 1152];
        int id;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int Y = 0; Y < 128; Y++) {
                    id = 1;
                    if (Y > 1) {
                        if (Y < heightMapData - 3) {
                            id = 1;
                        } else if (Y < heightMapData) {
                            id = 3;
                        } else if (Y == heightMapData) {
                            id = 2;
                        } else {
                            id = 0;
                        }
                    } else {
                        id = 7;
                    }
                    // Each column is contiguous: x=1, z=2, Y=5 gives 2048 + 256 + 5 = 2309.
                    int pos = (x << 11) | (z << 7) | Y;
                    buf[pos] = (byte) id;
                    // Here y caps the column: every Y above it becomes 0 regardless of
                    // heightMapData.
                    if (Y > y) {
                        buf[pos] = 0;
                    }
                }
            }
        }
        for (int i = 32768; i < 49152; i++) {
            buf[i] = 0;
        }
        for (int i = 49152; i < 65536; i++) {
            buf[i] = (byte) 0xFF;
        }
        if (chunk != null) {
            // Copies by matching index starting at 65536, so chunk must be no longer than 83200
            // bytes, and its bytes below 65536 are ignored.
            for (int i = 65536; i < chunk.length; i++) {
                buf[i] = chunk[i];
            }
        } else {
            for (int i = 65536; i < buf.length; i++) {
                buf[i] = 0;
            }
        }
        return buf;
    }

    /**
     * Existing records are kept. The 0x76 key is written only when absent, and subchunks 0..y-1
     * only when missing. An exception stops the remaining subchunks and goes on to the caller.
     */
    public void  gen_lower_chunks(DB db, int x, int y, int z, byte[] chunkVersion, int heightMapData, boolean isNewFormat) {
        try {
            byte[] version = db.get (KeyCompile.compileKey(x, z, (byte) 0x76));
            if (version == null) {
                db.put (KeyCompile.compileKey(x, z, (byte) 0x76), chunkVersion);
            }

            // Only subchunks 0..y-1 are checked, using the same key as the write, so existing
            // records are never overwritten.
            for (int i = 0; i < y; i++) {
                byte[] data = db.get (KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, (byte) i));

                if (data == null) {
                    if(isNewFormat){
                        // Both encodings are stored under the same key type.
                        data = new PalettedFormatHelper().writeDataToSubchunk(createPalettedChunk(i,heightMapData));
                    } else {
                        data = gen_new_chunk(i,heightMapData);
                    }

                    db.put(KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, (byte) i), data);
                    System.out.println("Generated chunk X: " + x + " Y: " + i + " Z: " + z);
                }
            }
        } catch (Exception e) {
            System.out.println("error in gen_lower_chunk");
            throw e;
        }
    }

    public byte[]gen_new_chunk(int chunkY, int heightMapData){
        // 4096 + 3 * 2048 + 1 = 10241 bytes. Byte 0 is never written and stays 0; it is followed
        // by the ids, 2048 zeros, 2048 bytes of 0xFF and 2048 zeros.
        byte[] chunk=new byte[16 * 16 * 16 + 16 * 16 * 16/2 + 16 * 16 * 16/2 + 16 * 16 * 16/2 + 1];
        int id;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 16; y++) {
                    id = 1;
                    // The leading byte shifts the ids by one, in the same x, z, y order as the
                    // palette indexes: x=1, y=2, z=3 lands at 307.
                    int index=1+(x*256)+(y)+(z*16);
                    int Y=y+(chunkY*16);
                    if(Y>1) {
                        if (Y < heightMapData - 3) {
                            id = 1;
                        } else if (Y < heightMapData) {
                            id = 3;
                        } else if (Y == heightMapData) {
                            id = 2;
                        } else {
                            id = 0;
                        }
                    } else {
                        id = 7;
                    }

                    chunk[index]=(byte)id;

                    if (Y > heightMapData) {
                        chunk[index]=0;
                    }
                }
            }
        }
        for(int i = 16*16*16+1;i<16 * 16 * 16 + 16 * 16 * 16/2 + 1;i++){
            chunk[i]=0;
        }
        for(int i = 16*16*16 + 16 * 16 * 16/2 + 1;i<16*16*16+16*16*16/2 + 16 * 16 * 16/2 + 1;i++){
            chunk[i] = (byte) 0xFF;
        }
        for(int i = 16*16*16+16*16*16/2 + 16*16*16/2 + 1;i<chunk.length;i++){
            chunk[i] = 0;
        }

        return chunk;
    }
}
