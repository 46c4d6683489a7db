/*
 * Builds tiny game worlds on disk for tests and reads blocks back out. make writes level.dat,
 * levelname.txt and a LevelDB holding four chunks in one of three layouts plus a player record; id
 * opens that database and decodes one block by the same layout, so tests must pass one format to
 * both.
 */
package com.dx.mcbuilder;

import android.content.Context;

import com.dx.mcbuilder.tool.builder.classes.KeyCompile;
import com.dx.mcbuilder.tool.builder.helpers.PalettedFormatHelper;
import com.dx.mcbuilder.tool.builder.helpers.WorldUtils;
import com.litl.leveldb.DB;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Worlds of the three chunk formats, as the game leaves them: 2 x 2 flat chunks with grass at y 4
 * and the player at (20.5, 6.62, 7.3). Pre-paletted worlds were last opened with 1.2.13.0 and
 * paletted ones with 1.4.0.0; legacy ones have no version.
 */
public class TestWorlds {
    public static final int LEGACY = 0, PRE_PALETTED = 1, PALETTED = 2;

    /**
     * Writes level.dat, levelname.txt and the database into dir; returns the db path as ChooseMap
     * stores it.
     */
    public static String make(File dir, int format, int dimension) throws Exception {
        String path = dir + "/db/";
        new File(path).mkdirs();
        Files.write(new File(dir, "levelname.txt").toPath(), dir.getName().getBytes("UTF-8"));
        List<Tag> level = new ArrayList<>();
        level.add(new IntTag("Generator", 1));
        if (format != LEGACY) {
            List<IntTag> version = new ArrayList<>();
            for (int part : format == PALETTED ? new int[]{1, 4, 0, 0} : new int[]{1, 2, 13, 0}) {
                version.add(new IntTag("", part));
            }
            level.add(new ListTag<>("lastOpenedWithVersion", IntTag.class, version));
        }
        byte[] nbt = nbt(level);
        FileOutputStream out = new FileOutputStream(new File(dir, "level.dat"));
        // level.dat starts with an 8-byte little-endian header, the int 8 and then the NBT length,
        // ahead of the NBT itself.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(8).putInt(nbt.length).array());
        out.write(nbt);
        out.close();

        WorldUtils terrain = new WorldUtils();
        DB db = open(path);
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 2; z++) {
                if (format == LEGACY) {
                    // Legacy worlds get one whole-chunk record per chunk; the other formats get a
                    // subchunk record at index 0, covering y 0 to 15, plus two more per-chunk
                    // records.
                    db.put(KeyCompile.compileKey(x, z, (byte) 0x30), terrain.gen_chunk(127, 4, null));
                    continue;
                }
                byte[] sub = format == PALETTED
                        ? new PalettedFormatHelper().writeDataToSubchunk(terrain.createPalettedChunk(0, 4))
                        : terrain.gen_new_chunk(0, 4);
                db.put(KeyCompile.compileNewKey(x, z, (byte) 0x2f, (byte) 0), sub);
                db.put(KeyCompile.compileKey(x, z, (byte) 0x2d), new byte[768]);
                db.put(KeyCompile.compileKey(x, z, (byte) 0x76), new byte[]{(byte) (format == PALETTED ? 7 : 4)});
            }
        }
        List<FloatTag> pos = Arrays.asList(new FloatTag("", 20.5f), new FloatTag("", 6.62f), new FloatTag("", 7.3f));
        // Flooring the stored position puts the player in block (20, 6, 7).
        db.put("~local_player".getBytes("UTF-8"), nbt(Arrays.<Tag>asList(new ListTag<>("Pos", FloatTag.class, pos), new IntTag("DimensionId", dimension))));
        db.close();
        return path;
    }

    /**
     * The block id stored at a world position; paletted names go back to ids through the table.
     */
    public static int id(Context context, String path, int format, int x, int y, int z) {
        DB db = open(path);
        try {
            // A world x or z splits into chunk and local parts: x 20 gives chunk 1, local 4, and x
            // -1 gives chunk -1, local 15, since the shift floors.
            int cx = x >> 4, cz = z >> 4, lx = x & 15, lz = z & 15;
            if (format == LEGACY) {
                // The legacy offset is lx * 2048 + lz * 128 + y, so local x 4, z 7 at y 4 reads
                // byte 9092.
                return db.get(KeyCompile.compileKey(cx, cz, (byte) 0x30))[lx << 11 | lz << 7 | y] & 0xFF;
            }
            byte[] sub = db.get(KeyCompile.compileNewKey(cx, cz, (byte) 0x2f, (byte) (y >> 4)));
            if (format == PRE_PALETTED) {
                // One leading byte is skipped, then the offset is lx * 256 + lz * 16 + y mod 16,
                // so local x 4, z 7 at y 4 reads byte 1 + 1024 + 112 + 4 = 1141.
                return sub[1 + lx * 256 + lz * 16 + (y & 15)] & 0xFF;
            }
            PalettedFormatHelper helper = new PalettedFormatHelper(context, true);
            // The paletted block's string id goes back to a byte id through the helper's table, so
            // all three formats give comparable numbers.
            return helper.stringIdToByteId(helper.getBlockInChunk(helper.getDataFromSubChunk(sub), lx, y & 15, lz).id) & 0xFF;
        } finally {
            db.close();
        }
    }

    public static DB open(String path) {
        DB db = new DB(new File(path));
        db.open();
        return db;
    }

    public static byte[] nbt(List<Tag> tags) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NBTOutputStream(out, false, true).writeTag(new CompoundTag("", tags));
        return out.toByteArray();
    }
}
