/*
 * Writes a schematic structure into a LevelDB world on Android, and reads the player's position,
 * ground height and a top-down minimap back from that world. check_chunks has to run first. It
 * reads the world version, sets the format flags (newmcpe, palettedVersion, newversion) and the
 * player fields, and keeps the first chunk it finds as a template for height, version and extra
 * data. build_house then estimates ground height, loads and rotates the schematic, and cuts it
 * into pieces along 16-block chunk borders. It hands each piece to writeChunkLegacy, writeChunk or
 * writeChunkPaletted according to those flags, and finishes each new-format column with a height
 * record, a state record and a version record. The entry points open their own DB handle into the
 * shared static db and close it again, while the write helpers use the handle that build_house
 * holds open.
 */
package com.dx.mcbuilder.tool.builder;

import android.content.Context;

import com.dx.mcbuilder.tool.builder.classes.Coordinates;
import com.dx.mcbuilder.tool.builder.classes.EnumFacing;
import com.dx.mcbuilder.tool.builder.classes.KeyCompile;
import com.dx.mcbuilder.tool.builder.classes.PaletteEntry;
import com.dx.mcbuilder.tool.builder.classes.PalettedChunkData;
import com.dx.mcbuilder.tool.builder.classes.Player;
import com.dx.mcbuilder.tool.builder.classes.Schematic;
import com.dx.mcbuilder.tool.builder.classes.Vector3f;
import com.dx.mcbuilder.tool.builder.helpers.EntitiesUtils;
import com.dx.mcbuilder.tool.builder.helpers.MapVersionHelper;
import com.dx.mcbuilder.tool.builder.helpers.PalettedFormatHelper;
import com.dx.mcbuilder.tool.builder.helpers.SchematicRotationHelper;
import com.dx.mcbuilder.tool.builder.helpers.WorldUtils;
import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

import org.jnbt.ByteArrayTag;
import org.jnbt.CompoundTag;
import org.jnbt.ListTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;

/**
 * Основной класс робта с БД и фалами строений
 */
public class Builder {
    /**
     * Keys of KEY_SIZE bytes are parsed in check_chunks as a little-endian X int, a little-endian
     * Z int and one tag byte at index 8. Keys of NEW_KEY_SIZE have the same first nine bytes plus
     * one more. BLOCK_DATA is the tag read from 9-byte keys. NEW_BLOCK_DATA is the tag read from
     * 10-byte keys, and TYPE_DATA is the tag of the record that setChunkVersion reads and writes.
     */
    private static final int NEW_KEY_SIZE = 10;
    private static final byte NEW_BLOCK_DATA = 47;
    private static final byte TYPE_DATA = 118;
    private static final int KEY_SIZE = 9;
    private static final byte BLOCK_DATA = 48;
    private static final byte TILE_DATA = 49;
    private static final byte ENTITY_DATA = 50;

    /**
     * Static, so it is shared by every Builder. build_house, check_chunks, check_height,
     * new_check_height and minimap each open a fresh DB into it and close it. writeChunk,
     * writeChunkLegacy, writeChunkPaletted, getData2D, setChunkFinalizedState and setChunkVersion
     * only use it, so they work only while build_house holds it open.
     */
    private static DB db;
    ListTag cpp;
    /**
     * Chunk index of the build origin, which build_house sets from the requested position. Every
     * write helper adds its piece step (x, y, z) to it to address the target chunk, and tile
     * entities get world block coordinates as (coords.x + x) * 16 + local x.
     */
    Coordinates coords;
    /**
     * Set by check_chunks from the first matching chunk key. firstChunkVersion is that chunk's
     * TYPE_DATA record in the newer format, which setChunkVersion copies and gen_lower_chunks
     * receives.
     */
    Coordinates first_chunk;
    byte[] firstChunkVersion;
    /**
     * Palette form of the loaded schematic. build_house fills it only when both palettedVersion
     * and newversion are set, and writeChunkPaletted looks blocks up in it by schematic offset.
     */
    PalettedChunkData schematicPalette;
    /**
     * Passed to rotateSchematic on every build. It starts at NONE, and callers may change it
     * between builds.
     */
    public EnumFacing rotation_state;
    /**
     * Ids that the write helpers clear to 0. Schematic ids are signed bytes, so ids above 127
     * appear as negative values, and the (byte) entries are written in that form; for example,
     * (byte) 0x82 is -126.
     */
    int[] dis_blocks = {0x24, 0x54, 0x82, (byte) 0x82, 0x89, (byte) 0x89, 0xA6, (byte) 0xA6, 0xA8, (byte) 0xA8, 0xA9, (byte) 0xA9, 0xB0, (byte) 0xB0, 0xB1, (byte) 0xB1};
    EntitiesUtils entitiesUtils = new EntitiesUtils();
    /**
     * Offset of the build origin inside its first chunk on each axis, from 0 to 16. build_house
     * sets these, and the write helpers recompute them from the same position.
     */
    int x_start;
    int y_start;
    /**
     * Set to true when check_chunks or build_house fails, including when a plan cannot be read,
     * and set to false after a successful run. It is how callers learn about a failure, because
     * both methods catch their exceptions.
     */
    public boolean player_in_mcpe_ex;
    /**
     * Set by check_chunks from the player's DimensionId; it is false only when that id is 0.
     */
    public boolean player_in_nether_ex;
    int z_start;
    /**
     * Block data of the first chunk found by check_chunks, in whichever layout that chunk uses.
     * check_height and new_check_height fall back to it when the sampled chunks give a zero
     * average, and the legacy gen_chunk calls receive it.
     */
    byte[] firstChunkData;
    /**
     * Holds the plan name only while an asset build runs, and is " " otherwise. The write helpers
     * test it for two specific plan files to change how one block id is handled.
     */
    String kostil_filename = " ";
    Context myContext;
    /**
     * Built once in the constructor. build_house reassigns its context before each build.
     */
    PalettedFormatHelper palettedFormatHelper;

    /**
     * All four flags are set by check_chunks and read by build_house, minimap and the write
     * helpers. newmcpe chooses the DB open mode, palettedVersion chooses palette handling,
     * newversion records that the first chunk used 10-byte sub-chunk keys, and isFlatWorld pins
     * the height estimate.
     */
    boolean isFlatWorld = false;
    boolean newmcpe = false;
    public boolean newversion = false;
    boolean palettedVersion = false;

    /**
     * Player block position read by check_chunks, with the X and Y adjustments made there. minimap
     * centres its 7 x 7 chunk area on it.
     */
    public Coordinates player_coords = new Coordinates();
    /**
     * Number of 16-wide pieces the schematic needs, rounded up. build_house sets these; the start
     * offset can add one more piece (see the splitting loops).
     */
    int x_chunk;
    int z_chunk;
    Schematic schematic = new Schematic();
    SchematicRotationHelper schematicRotationHelper = new SchematicRotationHelper();
    String versionName = "";
    WorldUtils worldUtils = new WorldUtils();
    /**
     * Путь к файлу карты
     */
    String map_path;

    /**
     * 2D данные первого чанка в карте
     */
    byte[] firstChunkExtra;

    /**
     * Средняя высота карты
     */
    int av_height;

    /**
     * Начальная высота постройки
     */
    int start_height;
    /**
     * Ceiling of height / 16, used to size the Y piece arrays, which only the newer format needs.
     */
    int y_chunk;

    /**
     * Stores the path and context and resets the origin and rotation. Nothing is read from the
     * world until check_chunks runs.
     */
    public Builder(String path, Context context) {
        myContext = context;
        map_path = path;
        coords = new Coordinates(0, 0);
        rotation_state = EnumFacing.NONE;
        palettedFormatHelper = new PalettedFormatHelper(myContext, true);
    }

    /**
     * Получение тэга
     *
     * @param items    Список тэгов
     * @param key      Ключ нужного тэга
     * @param expected класс ожидаемого тэга
     * @return тэг
     */
    private static Tag getChildTag(Map<String, Tag> items, String key, Class<? extends Tag> expected) {
        // Returns the map entry for key. Callers call getValue() on the result straight away, so a
        // missing tag throws NullPointerException, and build_house treats that as a failed plan
        // load.
        return items.get(key);
    }

    /**
     * Чтение вектора
     *
     * @param tag списко тэгов
     * @return вектор
     */
    public static Vector3f readVector(org.spout.nbt.ListTag tag) {
        // Expects at least three float tags in X, Y, Z order. A shorter list throws
        // IndexOutOfBoundsException, and a non-float element throws ClassCastException when it is
        // read.
        @SuppressWarnings("unchecked") List<FloatTag> list = tag.getValue();
        return new Vector3f(list.get(0).getValue(), list.get(1).getValue(), list.get(2).getValue());
    }

    /**
     * Верхнеуровневые методы
     */
    public void build_house(String filename, Coordinates position, boolean assent) {
        // Refreshes the helper's context so that schematicToPalette below works with the same
        // context as this Builder.
        palettedFormatHelper.context = myContext;
        // kostil_filename is kept only when assent is true, so the plan-specific rules in the
        // write helpers apply to bundled assets only. Those two plans are also moved up one block
        // before the chunk index is computed.
        if (assent) {
            kostil_filename = filename;
            if (filename.contains("plan_10_0.schematic") | filename.contains("plan_10_1.schematic")) {
                position.y += 1;
            }
        }
        if (position != null) {
            // Divides by 16, with one step down for negative values so that blocks left of zero
            // land in negative chunks. For example, x = 37 gives chunk 2, and x = -5 gives 0 - 1 =
            // -1.
            coords.x = position.x >= 0 ? (position.x / 0x10) : ((position.x / 0x10) - 1);
            coords.z = position.z >= 0 ? (position.z / 0x10) : ((position.z / 0x10) - 1);
            coords.y = position.y >= 0 ? (position.y / 0x10) : ((position.y / 0x10) - 1);

            // Used by writeChunkLegacy as the first world row it writes, and by gen_chunk when a
            // column is missing.
            start_height = position.y;
            // isFlatWorld fixes the average height at 3. Otherwise the height is sampled around the
            // target chunk in the map's old or new format, which needs check_chunks to have set
            // newversion and the first chunk data.
            if (isFlatWorld) {
                av_height = 3;
            } else if (newversion) {
                av_height = new_check_height(coords.x, coords.z);
            } else {
                av_height = check_height(coords.x, coords.z);
            }
            try {
                if (assent) {
                    // With assent, filename names a file in the app's assets; otherwise it is a
                    // file-system path. Both branches read the same root compound tags.
                    InputStream inputStream = myContext.getAssets().open(filename);
                    NBTInputStream nbtInputStream = new NBTInputStream(inputStream);
                    Map<String, Tag> tags = ((CompoundTag) nbtInputStream.readTag()).getValue();
                    // Blocks and Data are parallel arrays with one byte per cell. Width, Height
                    // and Length are shorts and give the dimensions used by every offset
                    // computation below.
                    schematic.blocksId = (byte[]) getChildTag(tags, "Blocks", ByteArrayTag.class).getValue();
                    schematic.blocksData = (byte[]) getChildTag(tags, "Data", ByteArrayTag.class).getValue();
                    schematic.width = (Short) getChildTag(tags, "Width", ShortTag.class).getValue();
                    schematic.height = (Short) getChildTag(tags, "Height", ShortTag.class).getValue();
                    schematic.length = (Short) getChildTag(tags, "Length", ShortTag.class).getValue();
                    nbtInputStream.close();
                    inputStream.close();
                } else {
                    FileInputStream inputStream = new FileInputStream(filename);
                    NBTInputStream nbtInputStream = new NBTInputStream(inputStream);
                    Map<String, Tag> tags = ((CompoundTag) nbtInputStream.readTag()).getValue();
                    schematic.blocksId = (byte[]) getChildTag(tags, "Blocks", ByteArrayTag.class).getValue();
                    schematic.blocksData = (byte[]) getChildTag(tags, "Data", ByteArrayTag.class).getValue();
                    schematic.width = (Short) getChildTag(tags, "Width", ShortTag.class).getValue();
                    schematic.height = (Short) getChildTag(tags, "Height", ShortTag.class).getValue();
                    schematic.length = (Short) getChildTag(tags, "Length", ShortTag.class).getValue();
                    nbtInputStream.close();
                    inputStream.close();
                }
                // The rotated schematic replaces the loaded one. All later splitting and offset
                // maths use its width, height and length.
                schematic = schematicRotationHelper.rotateSchematic(rotation_state, schematic.width, schematic.height, schematic.length, schematic);

                // After conversion the byte arrays shrink to one element, so from here on only
                // schematicPalette holds the blocks. writeChunkPaletted, the only writer used for
                // this combination of flags, reads from it.
                if (palettedVersion && newversion) {
                    schematicPalette = palettedFormatHelper.schematicToPalette(schematic.blocksId, schematic.blocksData);
                    schematic.blocksId = new byte[] { 0 };
                    schematic.blocksData = new byte[] { 0 };
                }
            } catch (Exception e) {
                // A plan that fails to load is reported like a failed write, and nothing is
                // written.
                e.printStackTrace();
                player_in_mcpe_ex = true;
                kostil_filename = " ";
                return;
            }
            // Ceiling division by 16. For example, width 20 gives 1 + 1 = 2 and width 32 gives 2 +
            // 0 = 2.
            x_chunk = schematic.width / 0x10 + (schematic.width % 0x10 != 0 ? 1 : 0);
            z_chunk = schematic.length / 0x10 + (schematic.length % 0x10 != 0 ? 1 : 0);
            y_chunk = schematic.height / 0x10 + (schematic.height % 0x10 != 0 ? 1 : 0);
            // Offset of the origin inside its chunk. For example, x = 37 gives 5 (chunk 2 starts
            // at 32), and x = -5 gives 16 - 5 = 11 (chunk -1 starts at -16, and -16 + 11 = -5).
            x_start = position.x >= 0 ? Math.abs(position.x % 0x10) : (0x10 - Math.abs(position.x % 0x10));
            z_start = position.z >= 0 ? Math.abs(position.z % 0x10) : (0x10 - Math.abs(position.z % 0x10));
            y_start = position.y >= 0 ? Math.abs(position.y % 0x10) : (0x10 - Math.abs(position.y % 0x10));
            System.out.println("Coords, X: " + position.x + " Y: " + position.z);
            System.out.println("Logger, X: " + x_chunk);
            System.out.println("Logger, Z: " + z_chunk);
            try {
                // newmcpe, set by check_chunks, chooses open() for newer worlds and open_old() for
                // older ones. Every other method that opens the database chooses the same way.
                db = new DB(new File(map_path));
                if (newmcpe)
                    db.open();
                else db.open_old();
                // One extra slot beyond x_chunk is needed because a start offset inside the chunk
                // can spread the width over one more chunk than width / 16 alone would need.
                int[] sizeX = new int[x_chunk + 1];
                int[] offsetX = new int[x_chunk + 1 + 1];
                offsetX[0] = 0;

                // The first piece runs from x_start to the chunk border. It is clamped when the
                // whole width fits before that border; for example, width 5 at x_start 3 gives 5,
                // not 13, and the loop below then ends at once with sx = 1.
                sizeX[0] = 0x10 - x_start;
                if (sizeX[0] > schematic.width) sizeX[0] = schematic.width;

                int current_coord_x = sizeX[0];
                int sx = 1;
                // Each further piece is a full 16 or whatever remains, and offsetX records where
                // that piece starts in the schematic. For example, width 20 at x_start 14 gives
                // sizes 2, 16 and 2 with offsets 0, 2 and 18, so sx = 3, one more than x_chunk.
                while (true) {
                    if (current_coord_x == schematic.width) {
                        break;
                    }
                    if ((current_coord_x + 0x10) < schematic.width) {
                        sizeX[sx] = 0x10;
                    } else {
                        sizeX[sx] = schematic.width - current_coord_x;
                    }
                    offsetX[sx] = current_coord_x;
                    current_coord_x += sizeX[sx];
                    sx++;
                }
                // Copies trimmed to the pieces actually used. The write helpers rely on
                // sizeX.length - 1 being the last piece when they choose where it ends.
                int[] sxf = new int[sx];
                int[] oxf = new int[sx];
                for (int i = 0; i < sx; i++) {
                    sxf[i] = sizeX[i];
                    oxf[i] = offsetX[i];
                }

                // Z is split the same way. The writing itself runs inside this loop at the moment
                // the Z pieces are complete, and the break below then leaves the loop.
                int[] sizeZ = new int[z_chunk + 1];
                int[] offsetZ = new int[z_chunk + 1 + 1];
                offsetZ[0] = 0;
                sizeZ[0] = 0x10 - z_start;
                if (sizeZ[0] > schematic.length) sizeZ[0] = schematic.length;
                int current_coord_z = sizeZ[0];
                int sz = 1;
                while (true) {
                    if (current_coord_z == schematic.length) {
                        int[] szf = new int[sz];
                        int[] ozf = new int[sz];
                        for (int i = 0; i < sz; i++) {
                            szf[i] = sizeZ[i];
                            ozf[i] = offsetZ[i];
                        }
                        // The newer format stores sub-chunks 16 blocks high, so height is split
                        // too, starting from y_start. The legacy branch writes whole columns and
                        // skips this.
                        if (newversion) {
                            int[] sizeY = new int[y_chunk + 1];
                            int[] offsetY = new int[y_chunk + 1 + 1];

                            offsetY[0] = 0;
                            sizeY[0] = 0x10 - y_start;
                            if (sizeY[0] > schematic.height) sizeY[0] = schematic.height;
                            int current_coord_y = sizeY[0];
                            int sy = 1;
                            while (true) {
                                if (current_coord_y == schematic.height) {
                                    break;
                                }
                                if ((current_coord_y + 0x10) >= schematic.height) {
                                    sizeY[sy] = schematic.height - current_coord_y;
                                } else {
                                    sizeY[sy] = 0x10;
                                }
                                offsetY[sy] = current_coord_y;
                                current_coord_y += sizeY[sy];
                                sy++;
                            }
                            int[] syf = new int[sy];
                            int[] oyf = new int[sy];
                            for (int i = 0; i < sy; i++) {
                                syf[i] = sizeY[i];
                                oyf[i] = offsetY[i];
                            }

                            // Y is the outer loop, so each column's lowest piece (yy = 0) is
                            // written before any higher one. That lowest piece is the one for
                            // which writeChunk and writeChunkPaletted call gen_lower_chunks.
                            for (int yy = 0; yy < sy; yy++) {
                                for (int xx = 0; xx < sx; xx++) {
                                    for (int zz = 0; zz < sz; zz++) {
                                        // palettedVersion chooses palette-based sub-chunks over
                                        // the fixed byte layout that writeChunk fills.
                                        if (palettedVersion) {
                                            writeChunkPaletted(schematic.width, schematic.length, schematic.height, sxf, syf, szf, oxf, oyf, ozf, xx, yy, zz, position);
                                        } else {
                                            writeChunk(schematic.width, schematic.length, schematic.height, sxf, syf, szf, oxf, oyf, ozf, xx, yy, zz, position);
                                        }
                                    }
                                }
                            }
                            // Runs only after every sub-chunk is stored, because getData2D reads
                            // the sub-chunks just written to find column heights. Each column then
                            // gets its state record and its version record.
                            for (int xx = 0; xx < sx; xx++) {
                                for (int zz = 0; zz < sz; zz++) {
                                    getData2D(xx, zz);
                                    setChunkFinalizedState(xx, zz);
                                    setChunkVersion(xx, zz);
                                }
                            }
                        } else {
                            // Legacy chunks are single columns up to 128 blocks high, so each X/Z
                            // piece needs one call, and the height limit is applied inside
                            // writeChunkLegacy.
                            for (int xx = 0; xx < sx; xx++) {
                                for (int zz = 0; zz < sz; zz++) {
                                    writeChunkLegacy(schematic.width, schematic.length, schematic.height, sxf, szf, oxf, ozf, xx, zz, position);
                                }
                            }
                        }
                        break;
                    }
                    if ((current_coord_z + 0x10) >= schematic.length) {
                        sizeZ[sz] = schematic.length - current_coord_z;
                    } else {
                        sizeZ[sz] = 0x10;
                    }
                    offsetZ[sz] = current_coord_z;
                    current_coord_z += sizeZ[sz];
                    sz++;
                }
                // Reached only when every piece was written. The handle is closed, so later helper
                // calls need a new open.
                player_in_mcpe_ex = false;
                db.close();
            } catch (Exception e) {
                // The write helpers print and then rethrow, so their failures end up here. Pieces
                // already put before the failure stay in the database.
                logger(2, 2, e);
                player_in_mcpe_ex = true;
                db.close();
            }
        } else {
            // A null position writes nothing and leaves player_in_mcpe_ex as it was.
            logger(2, 1, null);
        }
        // Resets the plan name so that later file-based builds do not match the plan-specific
        // rules.
        kostil_filename = " ";
    }

    /**
     * Проверка чанков карты
     */
    public void check_chunks() {
        // Must run before build_house and minimap. It sets newmcpe, palettedVersion, isFlatWorld,
        // newversion, the player fields and the first-chunk templates that those methods read.
        long version = getWorldVersion();
        isFlatWorld = worldUtils.checkWorld(map_path);

        // The version is compared as a plain long. A value above 871000000 selects the newer open
        // mode, and one above 871021300 also enables palettes, so in one call palettedVersion is
        // never set without newmcpe. Neither flag is ever reset to false here.
        if (version > 871000000L) {
            newmcpe = true;
        }
        if (version > 871021300L) {
            palettedVersion = true;
        }

        // Four-byte buffers reused for each key: bytes 0 to 3 are X and bytes 4 to 7 are Z.
        byte[] bt_xc = new byte[0x04];
        byte[] bt_yc = new byte[0x04];
        try {
            db = new DB(new File(map_path));
            if (newmcpe)
                db.open();
            else db.open_old();
            Iterator iterator = db.iterator();
            try {
                // The player record is read by key before the chunk scan. Its root compound is
                // scanned for the Pos and DimensionId tags.
                byte[] playerTag = ("~local_player".getBytes("UTF-8"));
                //Получение данных о игроке
                InputStream is = new ByteArrayInputStream(db.get(playerTag));
                org.spout.nbt.stream.NBTInputStream nbtinputstream = new org.spout.nbt.stream.NBTInputStream(is, false, true);
                org.spout.nbt.CompoundTag compoundTag = (org.spout.nbt.CompoundTag) nbtinputstream.readTag();

                for (org.spout.nbt.Tag entity : compoundTag.getValue()) {
                    if (entity.getName().equals("Pos")) {
                        Player player = new Player();
                        player.setLocation(readVector((org.spout.nbt.ListTag) entity));
                        // X is moved by +1, and Y is lowered by 2 unless it is below 2. For
                        // example, block Y 65 gives 63, while block Y 1 stays 1.
                        player_coords.x = player.getLocation().getBlockX() + 1;
                        if (player.getLocation().getBlockY() < 2) {
                            player_coords.y = player.getLocation().getBlockY();
                        } else {
                            player_coords.y = player.getLocation().getBlockY() - 2;
                        }
                        player_coords.z = player.getLocation().getBlockZ();
                    } else if (entity.getName().equals("DimensionId")) {
                        // Any dimension other than 0 sets the nether flag.
                        if (((IntTag) entity).getValue() == 0x00) {
                            player_in_nether_ex = false;
                        } else {
                            player_in_nether_ex = true;
                        }
                    }
                }
                // Walks keys in database order until the first chunk key of either format. There
                // is no end-of-data test, so the loop ends only when such a key is found or a call
                // throws, in which case the outer catch sets the error flag.
                boolean building_chunk_cl = false;
                iterator.seekToFirst();
                //Основной цикл проверки данных о Чанках
                while (true) {
                    if (building_chunk_cl) {
                        player_in_mcpe_ex = false;
                        System.out.println("Newversion: " + newversion);
                        break;
                    } else {
                        iterator.next();
                        byte[] key = iterator.getKey();
                        // A 9-byte key is a legacy chunk key. Only the BLOCK_DATA tag stops the
                        // scan, and other tags are passed over.
                        if (key.length == KEY_SIZE) {

                            for (int i = 0x0; i < 0x04; i++) {
                                bt_xc[i] = key[i];
                            }
                            // Little-endian decode; for example, bytes 05 00 00 00 give 5, and FF
                            // FF FF FF give -1.
                            int intxc = ByteBuffer.wrap(bt_xc).order(ByteOrder.LITTLE_ENDIAN).getInt();
                            for (int i = 0x04; i < 0x08; i++) {
                                bt_yc[i - 0x04] = key[i];
                            }
                            int intyc = ByteBuffer.wrap(bt_yc).order(ByteOrder.LITTLE_ENDIAN).getInt();

                            switch (key[0x08]) {
                                case (BLOCK_DATA): {
                                    // The whole legacy chunk is stored as the template, and
                                    // newversion = false sends later builds down the
                                    // writeChunkLegacy path.
                                    firstChunkData = db.get(KeyCompile.compileKey(intxc, intyc, BLOCK_DATA));
                                    if (!building_chunk_cl) {
                                        first_chunk = new Coordinates(intxc, intyc);
                                        newversion = false;

                                    }
                                    building_chunk_cl = true;
                                    break;
                                }
                            }
                        } else if (key.length == NEW_KEY_SIZE) {
                            for (int i = 0x0; i < 0x04; i++) {
                                bt_xc[i] = key[i];
                            }
                            int intxc = ByteBuffer.wrap(bt_xc).order(ByteOrder.LITTLE_ENDIAN).getInt();
                            for (int i = 0x04; i < 0x08; i++) {
                                bt_yc[i - 0x04] = key[i];
                            }
                            int intyc = ByteBuffer.wrap(bt_yc).order(ByteOrder.LITTLE_ENDIAN).getInt();

                            switch (key[0x08]) {
                                case (NEW_BLOCK_DATA): {
                                    firstChunkData = db.get(key);
                                    firstChunkVersion = db.get(KeyCompile.compileKey(intxc, intyc, TYPE_DATA));
                                    // getData2D copies bytes 512 to 767 of this record into every
                                    // column it writes.
                                    firstChunkExtra = db.get(KeyCompile.compileKey(intxc, intyc, (byte)0x2D));
                                    if (!building_chunk_cl) {
                                        first_chunk = new Coordinates(intxc, intyc);
                                        newversion = true;
                                    }

                                    building_chunk_cl = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } finally {
                iterator.close();
            }
            // Success is only logged here; player_in_mcpe_ex is cleared inside the loop once a
            // chunk is found.
            logger(0, 0, null);
            db.close();
        } catch (Exception e) {
            // The flag marks the world as unusable for building. The handle is closed even after a
            // failure part-way through the scan.
            logger(0, 2, e);
            player_in_mcpe_ex = true;
            e.printStackTrace();
            db.close();
        }

    }

    /**
     * Проверка высоты старой карты
     * @return Средняя высота карты
     */
    public int check_height(int x, int z) {
        // Each of the 256 entries is one X/Z position (x + z * 16). It ends up holding the highest
        // row with a non-zero block in the last sampled chunk that has any block at that position.
        int[] temp_height_arr = new int[256];
        try {
            db = new DB(new File(map_path));
            if (newmcpe)
                db.open();
            else db.open_old();
            // Sampled chunks that are missing return null and are skipped by the null test inside
            // the loops.
            for (int xx = x - 1; xx < x + 1; xx++) {
                for (int zz = z - 1; zz < z + 1; zz++) {
                    byte[] chunkdata = db.get(KeyCompile.compileKey(xx, zz, BLOCK_DATA));
                    for (int xxx = 0; xxx < 16; xxx++) {
                        for (int zzz = 0; zzz < 16; zzz++) {
                            for (int yyy = 0; yyy < 128; yyy++) {
                                if (chunkdata != null) {
                                    // Legacy layout: x * 2048 + z * 128 + y, since * binds tighter
                                    // than <<. For example, x = 1, z = 2, y = 3 gives 2048 + 256 +
                                    // 3 = 2307, the same index that writeChunkLegacy writes.
                                    if (chunkdata[xxx * 2 << 10 | zzz << 7 | yyy] != 0) {
                                        temp_height_arr[xxx + zzz * 16] = yyy;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            db.close();
        } catch (Exception e) {
            // Ошибка чтения соседних чанков: высота считается по уже собранным данным
            db.close();
        }
        // The sum starts at 5 before dividing by 256. For example, all 256 entries at 63 give (5 +
        // 16128) / 256 = 63, while an empty sample gives 5 / 256 = 0, which triggers the fallback
        // below.
        int average_height = 5;
        for (int i = 0; i < 256; i++)
            average_height += temp_height_arr[i];
        int a_h = average_height / 256;
        if (a_h != 0) {
            return a_h;
        }
        // Falls back to the first chunk found by check_chunks. If it is null or shorter than a
        // legacy chunk, the exception returns 0.
        try {
            for (int xxx = 0; xxx < 16; xxx++) {
                for (int zzz = 0; zzz < 16; zzz++) {
                    for (int yyy = 0; yyy < 128; yyy++) {
                        if (firstChunkData[xxx * 2 << 10 | zzz << 7 | yyy] != 0) {
                            temp_height_arr[xxx + zzz * 16] = yyy;
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
            return a_h;
        }
        // a_h is 0 here, so this is a plain average of the fallback heights. A result that is
        // still 0 becomes 60.
        for (int i = 0; i < 256; i++)
            a_h += temp_height_arr[i];
        a_h = a_h / 256;
        if (a_h == 0) a_h = 60;
        return a_h;
    }

    /**
     * Формирование 2D данных чанка
     */
    void getData2D(int x, int z) {
        // Builds the 768-byte record stored under the column's 0x2D key. The first 512 bytes hold
        // two bytes per X/Z position, with the top block row in the first byte, and the last 256
        // bytes are copied from the template.
        byte[] chunk_data_ex = new byte[0x300];
        int h = 0;
        try {
            for (int i = 0; i < 16; i++) {
                // Scans sub-chunk indices 0 to 15 in ascending order. Later rows overwrite earlier
                // ones, so each position ends up with the highest row that is not air (non-zero in
                // the byte layout).
                byte[] chunkdata = db.get(KeyCompile.compileNewKey(coords.x + x, coords.z + z, NEW_BLOCK_DATA, (byte)i));
                if (chunkdata != null) {
                    if (palettedVersion) {
                        PalettedChunkData palettedChunkData = palettedFormatHelper.getDataFromSubChunk(chunkdata);
                        for (int xx = 0; xx < 16; xx++) {
                            for (int zz = 0; zz < 16; zz++) {
                                for (int y = i * 16; y < i * 16 + 16; y++) {
                                    h = zz * 16;
                                    // Palette indices use the layout x * 256 + z * 16 + y within
                                    // the sub-chunk. An index outside the palette is ignored
                                    // rather than treated as a block.
                                    int block_index = xx * 256 + (y - i * 16) + h;
                                    int block = palettedChunkData.blockIndexes[block_index];
                                    if (block >= 0 && block < palettedChunkData.palette.size()) {
                                        if (!palettedChunkData.palette.get(block).id.equals("minecraft:air")) {
                                            // Position (x, z) goes to byte (z * 16 + x) * 2; for
                                            // example, x = 3, z = 2 gives 70. Rows above 127 are
                                            // stored as their low 8 bits.
                                            chunk_data_ex[(h + xx) * 2] = (byte) y;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        for (int x1 = 0; x1 < 16; x1++) {
                            for (int z1 = 0; z1 < 16; z1++) {
                                for (int y1 = i * 16; y1 < i * 16 + 16; y1++) {
                                    h = z1 * 16;
                                    // Byte-layout sub-chunks carry one leading byte, so ids start
                                    // at index 1. The length test skips shorter buffers instead of
                                    // throwing.
                                    if ((x1 * 256 + (y1 - i * 16) + h + 1) < chunkdata.length) {
                                        if (chunkdata[x1 * 256 + (y1 - i * 16) + h + 1] != 0) {
                                            chunk_data_ex[(x1 + h) * 2] = (byte) y1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //Чтение заглушки в которой хранится доп данные
            for (int k = 512; k < 768; k++) {
                // If check_chunks found no 0x2D record, firstChunkExtra is null, the exception
                // skips the put below, and the error is only logged.
                chunk_data_ex[k] = firstChunkExtra[k];
            }
            logger(1, 0, null);
            // Uses the 9-byte key form, with coords shifted by the piece step, so the record lands
            // beside the column's sub-chunks.
            db.put(KeyCompile.compileKey(coords.x + x, coords.z + z, (byte)0x2D), chunk_data_ex);
        } catch (Exception e) {
            logger(1, 2, e);
        }
    }

    /**
     * Получение версии карты
     * @return версия
     */
    public long getWorldVersion() {
        // The value is compared against fixed thresholds in check_chunks.
        MapVersionHelper mapVersionHelper = new MapVersionHelper();
        long mcVersion = mapVersionHelper.getWorldVersion(map_path);
        System.out.println("Map version is: " + mcVersion);
        return mcVersion;
    }

    /**
     * Получение размера схематика
     * @param filePath путь схематика
     * @return размеры
     */
    public int[] get_size(String filePath) {
        // Returns {width, height, length}, or all zeros if the file cannot be read or lacks a
        // dimension tag.
        int[] temp_sizes = new int[3];
        try (FileInputStream s = new FileInputStream(filePath)) {
            NBTInputStream nbtinputstream = new NBTInputStream(s);
            Map<String, Tag> tags = ((CompoundTag) nbtinputstream.readTag()).getValue();

            // Also overwrites the shared schematic's dimensions. build_house reads them again from
            // its own file, so this does not carry into a build.
            schematic.width = (Short) getChildTag(tags, "Width", ShortTag.class).getValue();
            schematic.height = (Short) getChildTag(tags, "Height", ShortTag.class).getValue();
            schematic.length = (Short) getChildTag(tags, "Length", ShortTag.class).getValue();

            nbtinputstream.close();
            s.close();
            temp_sizes[0] = schematic.width;
            temp_sizes[1] = schematic.height;
            temp_sizes[2] = schematic.length;
            return temp_sizes;
        } catch (Exception e) {
            temp_sizes[0] = 0;
            temp_sizes[1] = 0;
            temp_sizes[2] = 0;
            return temp_sizes;
        }
    }

    /**
     * Вывод логов
     * @param nums №модуля
     * @param error_code Код ошибки
     * @param e Исключение
     */
    public void logger(int nums, int error_code, Exception e) {
        // nums and error_code are used as array indices, so a value outside these arrays throws
        // ArrayIndexOutOfBoundsException from the logger itself.
        String[] modules = {"check_chunks", "minimap", "builder", "chunk_lightner", "chunk_generator"};
        String[] errors = {"OK", "Not found", "Exception", "Check"};
        //0-check_chunks, 1-minimap, 2-builder, 3-chunk_lightner; error_code: 0-normal, 1-not found, 2-exception, 3-check
        if (e != null) {
            System.out.println("Logger, module: " + modules[nums] + " Status: " + errors[error_code] + " " + e);
            e.printStackTrace();
        } else {
            System.out.println("Logger, module: " + modules[nums] + " Status: " + errors[error_code]);
        }
    }

    /**
     * Построение миникарты вокруг игрока
     */
    public byte[] minimap() {
        // Returns a 112 x 112 top-down map covering 7 x 7 chunks around the player, with the
        // player's chunk in the centre. Each byte is the id of the highest non-empty block found
        // in that column, and 0 where none was found or the read failed.
        if (newversion) {
            // Index z * 112 + x, with x and z running from 0 to 111. For example, chunk step xx =
            // 1, zz = 2 at local (3, 4) gives x = 19, z = 36, so 36 * 112 + 19 = 4051.
            byte[] minimap = new byte[7 * 7 * 0x100];
            // The chunk index is computed as in build_house, for X and Z.
            int pos_x = player_coords.x >= 0 ? (player_coords.x / 0x10) : ((player_coords.x / 0x10) - 1);
            int pos_z = player_coords.z >= 0 ? (player_coords.z / 0x10) : ((player_coords.z / 0x10) - 1);
            int coords_height = player_coords.y;
            int player_coords_y = player_coords.y / 0x10;
            try {
                db = new DB(new File(map_path));
                if (newmcpe)
                    db.open();
                else db.open_old();
                for (int xx = 0; xx < 7; xx++) {
                    for (int zz = 0; zz < 7; zz++) {
                        for (int yy = 0; yy < 8; yy++) {
                            // Only sub-chunks 0 to 7 are read, so rows above 127 never appear on
                            // the map.
                            byte[] chunk_data_2d = db.get(KeyCompile.compileNewKey(pos_x - 3 + xx, pos_z - 3 + zz, NEW_BLOCK_DATA, (byte)yy));
                            if (palettedVersion && newversion) {
                                PalettedChunkData palettedChunkData;
                                // A missing sub-chunk is replaced by one generated at av_height.
                                // av_height is set only by build_house, so before the first build
                                // it is the default 0.
                                if (chunk_data_2d == null) {
                                    palettedChunkData = worldUtils.createPalettedChunk(yy, av_height);
                                } else {
                                    palettedChunkData = palettedFormatHelper.getDataFromSubChunk(chunk_data_2d);
                                }
                                for (int x = xx * 0x10; x < xx * 0x10 + 0x10; x++) {
                                    for (int y = yy * 0x10; y < yy * 0x10 + 0x10; y++) {
                                        for (int z = zz * 0x10; z < zz * 0x10 + 0x10; z++) {
                                            // Same sub-chunk layout as the writers: local x * 256
                                            // + local z * 16 + local y.
                                            int block_index = (x - (xx * 16)) * 16 * 16+ ((z - (zz * 16)) * 16+ (y - (yy * 16)));
                                            int block = palettedChunkData.blockIndexes[block_index];
                                            if (block >= 0 && block < palettedChunkData.palette.size()) {
                                                if (!palettedChunkData.palette.get(block).id.equals("minecraft:air")) {
                                                    String id = palettedChunkData.palette.get(block).id;
                                                    // The map holds byte ids, so palette names are
                                                    // converted back with stringIdToByteId.
                                                    minimap[z * 7 * 16 + x] =  palettedFormatHelper.stringIdToByteId(id);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                //Legacy версия
                                int h;
                                // Missing byte-layout sub-chunks are generated from the sub-chunk
                                // index and av_height.
                                if (chunk_data_2d == null) {
                                    chunk_data_2d = worldUtils.gen_new_chunk(yy, av_height);
                                }
                                for (int x = xx * 0x10; x < xx * 0x10 + 0x10; x++)
                                    for (int y = yy * 0x10; y < yy * 0x10 + 0x10; y++)
                                        for (int z = zz * 0x10; z < zz * 0x10 + 0x10; z++) {
                                            // The +1 skips the leading byte of the byte layout.
                                            // The length test skips cells beyond a short buffer.
                                            h = ((x - (xx * 0x10)) * 256 + (z - (zz * 0x10)) * 16 + (y - (yy * 0x10)) + 1);
                                            if (h < chunk_data_2d.length) {
                                                if (chunk_data_2d[h] != 0) {
                                                    minimap[z * 7 * 16 + x] = chunk_data_2d[h];
                                                }
                                            }
                                        }
                            }
                        }
                    }
                }
                logger(1, 0, null);
                db.close();

            } catch (Exception e) {
                logger(1, 2, e);
                db.close();
            }
            return minimap;
        } else {
            byte[] minimap = new byte[7 * 7 * 0x100];
            int pos_x = player_coords.x >= 0 ? (player_coords.x / 0x10) : ((player_coords.x / 0x10) - 1);
            int pos_z = player_coords.z >= 0 ? (player_coords.z / 0x10) : ((player_coords.z / 0x10) - 1);

            try {
                db = new DB(new File(map_path));
                if (newmcpe)
                    db.open();
                else db.open_old();
                for (int xx = 0; xx < 7; xx++)
                    for (int zz = 0; zz < 7; zz++) {
                        int h;
                        // Legacy worlds have one record per column. A missing one is replaced by
                        // gen_chunk from start_height, av_height and the first chunk found by
                        // check_chunks.
                        byte[] chunk_data_2d = db.get(KeyCompile.compileKey(pos_x - 3 + xx, pos_z - 3 + zz, BLOCK_DATA));
                        if (chunk_data_2d == null) {
                            chunk_data_2d = worldUtils.gen_chunk(start_height, av_height, firstChunkData);
                        }
                        for (int x = xx * 0x10; x < xx * 0x10 + 0x10; x++)
                            for (int z = zz * 0x10; z < zz * 0x10 + 0x10; z++)
                                for (int y = 0; y < 128; y++) {
                                    // Same index as writeChunkLegacy, x * 2048 + z * 128 + y, with
                                    // rows 0 to 127 scanned from the bottom so the highest
                                    // non-zero id wins.
                                    h = ((x - (xx * 0x10)) << 11 | (z - (zz * 0x10)) << 7 | y);
                                    if (chunk_data_2d[h] != 0) {
                                        minimap[z * 7 * 16 + x] = chunk_data_2d[h];
                                    }
                                }
                    }
                logger(1, 0, null);
                db.close();
            } catch (Exception e) {
                logger(1, 2, e);
                db.close();
            }
            return minimap;
        }
    }

    /**
     * Проверка высоты НОВОЙ карты
     * @return Средняя высота карты
     */
    public int new_check_height(int x, int z) {
        // Newer-format counterpart of check_height. Heights are world rows computed as sub-chunk
        // index * 16 + local row, taken from sub-chunks 0 to 7 only, so the estimate never exceeds
        // 127.
        int[] temp_height_arr = new int[256];
        try {
            db = new DB(new File(map_path));

            if (newmcpe)
                db.open();
            else db.open_old();
            // This takes the same 2 x 2 chunk sample as check_height.
            for (int xx = x - 1; xx < x + 1; xx++)
                for (int zz = z - 1; zz < z + 1; zz++) {
                    for (int i = 0; i < 8; i++) {

                        byte[] chunkdata = db.get(KeyCompile.compileNewKey(xx, zz, NEW_BLOCK_DATA, (byte)i));
                        if (chunkdata == null) {
                            continue;
                        }
                        if (palettedVersion) {
                            // Each sub-chunk is decoded once, and single blocks are then looked up
                            // in the decoded palette.
                            PalettedChunkData palettedChunkData = palettedFormatHelper.getDataFromSubChunk(chunkdata);

                            for (int xxx = 0; xxx < 16; xxx++) {
                                for (int zzz = 0; zzz < 16; zzz++) {
                                    for (int yyy = 0; yyy < 16; yyy++) {
                                        if (chunkdata != null) {
                                            try {
                                                // A lookup that throws skips that block and prints
                                                // the chunk position; the scan goes on.
                                                PaletteEntry paletteEntry = palettedFormatHelper.getBlockInChunk(palettedChunkData, xxx, yyy, zzz);
                                                if (paletteEntry.id.equals("minecraft:air")) {
                                                    continue;
                                                }
                                            } catch (Exception e) {
                                                System.out.println("Chunk: X:" + xx + " Z:" + zz + " Y:" + i);
                                                continue;
                                            }

                                            // Reached only for blocks that are not air. Rows rise
                                            // within a sub-chunk and sub-chunks rise with i, so
                                            // the last write is the highest block at that
                                            // position.
                                            temp_height_arr[xxx + zzz * 16] = i * 16 + yyy;
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int xxx = 0; xxx < 16; xxx++) {
                                for (int zzz = 0; zzz < 16; zzz++) {
                                    for (int yyy = 0; yyy < 16; yyy++) {
                                        if (chunkdata != null) {
                                            // Byte layout: the +1 skips the leading byte. For
                                            // example, x = 2, z = 3, y = 4 gives 512 + 48 + 4 + 1
                                            // = 565.
                                            if (chunkdata[xxx * 256 + (yyy) + (zzz * 16) + 1] != 0) {
                                                temp_height_arr[xxx + zzz * 16] = i * 16 + yyy;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
        }
        // The sum is seeded with 5, as in check_height: (5 + sum) / 256.
        int average_height = 5;
        for (int i = 0; i < 256; i++)
            average_height += temp_height_arr[i];
        try {
            // A non-zero average is returned at once; a zero average moves on to the first chunk
            // found by check_chunks.
            average_height /= 256;
            if (average_height != 0) {
                return average_height;
            }
            // Decodes the template in the format palettedVersion selects. A null or undecodable
            // template throws, and the catch returns 0.
            if (palettedVersion) {
                PalettedChunkData palettedChunkData = palettedFormatHelper.getDataFromSubChunk(firstChunkData);
                for (int xxx = 0; xxx < 16; xxx++) {
                    for (int zzz = 0; zzz < 16; zzz++) {
                        for (int yyy = 0; yyy < 16; yyy++) {
                            if (palettedFormatHelper.getBlockInChunk(palettedChunkData, xxx, yyy, zzz).id.equals("minecraft:air")) {
                                continue;
                            }
                            // Only the template's own 16 rows are scanned, so fallback heights are
                            // 0 to 15, with no sub-chunk offset added.
                            temp_height_arr[xxx + zzz * 16] = yyy;
                        }
                    }
                }
            } else {
                for (int xxx = 0; xxx < 16; xxx++) {
                    for (int zzz = 0; zzz < 16; zzz++) {
                        for (int yyy = 0; yyy < 16; yyy++) {
                            if (firstChunkData[xxx * 256 + (yyy) + (zzz * 16) + 1] != 0) {
                                temp_height_arr[xxx + zzz * 16] = yyy;
                            }
                        }
                    }
                }
            }
            // average_height is 0 at this point, so this is a plain average of the fallback
            // heights.
            for (int i = 0; i < 256; i++)
                average_height += temp_height_arr[i];
            average_height /= 256;
            if (average_height != 0) {
                return average_height;
            }
            // A template with no blocks still yields a usable height.
            return 60;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns whatever average_height holds when the exception occurred, which is 0 if it
            // happened before the second average.
            return average_height;
        }
    }

    void setChunkFinalizedState(int x, int z) {
        // Four bytes whose little-endian int value is 2, stored under the 0x36 tag of each column
        // that build_house touched.
        byte[] fin_state = new byte[]{0x02, 0x00, 0x00, 0x00};
        db.put(KeyCompile.compileKey(coords.x + x, coords.z + z, (byte) 0x36), fin_state);
    }

    void setChunkVersion(int x, int z) {
        // Palette worlds always get the single byte 7, replacing any existing record. Other worlds
        // keep their own record and get a copy of the template only when none exists.
        byte[] version = db.get(KeyCompile.compileKey(coords.x + x, coords.z + z, TYPE_DATA));
        if (palettedVersion) {
                db.put(KeyCompile.compileKey(coords.x + x, coords.z + z, TYPE_DATA), new byte[]{0x07});
        } else {
            if (version == null) {
                byte[] new_version = firstChunkVersion;
                db.put(KeyCompile.compileKey(coords.x + x, coords.z + z, TYPE_DATA), new_version);
            }
        }
    }

    public void writeChunk(int width, int len, int height, int[] sizeX, int[] sizeY, int[] sizeZ, int[] offsetX, int[] offsetY, int[] offsetZ, int x, int y, int z, Coordinates coords_off) {
        // Loads the stored sub-chunk for this piece, keyed by column and sub-chunk index coords.y
        // + y.
        byte[] new_data = db.get(KeyCompile.compileNewKey(coords.x + x, coords.z + z, NEW_BLOCK_DATA, (byte) (coords.y + y)));
        // Only a buffer of exactly 10241 bytes is reused. A missing buffer or one of any other
        // length is replaced by a generated one for this sub-chunk index at av_height. Block ids
        // sit at bytes 1 to 4096, and data values are packed from 0x1001 onward.
        if (new_data == null || (new_data.length != 10241)) {
            // вот тут генерирую местный буфер
            new_data = worldUtils.gen_new_chunk(coords.y + y, av_height);
        }

        int starth = 0;
        int zstart = 0;
        int xstart = 0;
        int xend = 0;
        int zend = 0;
        int yend = 0;
        int hh;
        try {
            // Генерирую чанки снизу
            if (y == 0) {
                worldUtils.gen_lower_chunks(db, coords.x + x, coords.y + y, coords.z + z, firstChunkVersion, av_height, palettedVersion);
            }
            // Получение оффсета пока без учёта чанков(Вычисляет смещение)
            x_start = coords_off.x >= 0 ? Math.abs(coords_off.x % 0x10) : (0x10 - Math.abs(coords_off.x % 0x10));
            y_start = coords_off.y >= 0 ? Math.abs(coords_off.y % 0x10) : (0x10 - Math.abs(coords_off.y % 0x10));
            z_start = coords_off.z >= 0 ? Math.abs(coords_off.z % 0x10) : (0x10 - Math.abs(coords_off.z % 0x10));
            if (x == 0) {
                xstart = x_start;
            } else {
                xstart = 0;
            }
            if (z == 0) {
                zstart = z_start;
            } else {
                zstart = 0;
            }
            System.out.println("DEBUG1: X_start:" + xstart + " Z_start: " + z_start);

            if (y == 0) {
                starth = y_start;
            } else {
                starth = 0;
            }

            // Pieces that are not last run to 16. When the whole axis fits in one piece, that
            // piece ends at offset + size; otherwise the last piece starts at 0 and ends at its
            // size. For example, width 5 at offset 3 gives 3 to 8, and width 20 at offset 10 gives
            // 10 to 16, then 0 to 14.
            if (x != sizeX.length - 1) {
                xend = 16;
            } else if ((width - sizeX[0]) == 0) {
                xend = sizeX[x] + xstart;
            } else xend = sizeX[x];

            if (y != sizeY.length - 1) {
                yend = 16;
            } else if ((height - sizeY[0]) == 0) {
                yend = sizeY[y] + starth;
            } else yend = sizeY[y];

            if (z != sizeZ.length - 1) {
                zend = 16;
            } else if ((len - sizeZ[0]) == 0) {
                zend = sizeZ[z] + zstart;
            } else zend = sizeZ[z];

            // Проверка тайл энтити в области записи
            entitiesUtils.checkTileEntities(db, coords.x + x, coords.z + z, xstart + (coords.x + x) * 16, +xend + (coords.x + x) * 16, starth + (coords.y + y) * 16, yend + (coords.y + y) * 16, zstart + (coords.z + z) * 16, zend + (coords.z + z) * 16);
            for (int xx = xstart; xx < xend; xx++) {
                for (int zz = zstart; zz < zend; zz++) {
                    for (int yy = starth; yy < yend; yy++) {
                        // Schematic cells are ordered Y, then Z, then X. For example, width 10 and
                        // length 8 with piece-relative x = 2, y = 1, z = 3 give (1 * 8 + 3) * 10 +
                        // 2 = 112. The offsets add where this piece starts in the schematic.
                        int schem_offset = ((yy - starth + offsetY[y]) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x];
                        // Запись даты блоков
                        switch (schematic.blocksId[schem_offset]) {
                            case (byte) 0x8C: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createFlowerPot((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x92: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x9A: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyHopper((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x9E: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDropper((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // For the two named plans no dispenser tile entity is made. The second
                            // switch later changes this id for those plans.
                            case (byte) 0x17: {
                                if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                } else {
                                    org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDispenser((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                    entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                    break;
                                }
                            }

                            case (byte) 0x19: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createMusic((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // Data values of 8 or more lose 8, and then 2 and 3 swap, as do 4 and
                            // 5. For example, 13 becomes 5 and then 4, before the piston tile
                            // entity is made.
                            case 0x1D: {
                                if (schematic.blocksData[schem_offset] >= 8) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy + (coords.y + y) * 16, zz + (coords.z + z) * 16, 0x1D, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x36: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x3D: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyFurnace((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // Both ids become 0x23 before the clearing loop, which does not clear
                            // 0x23.
                            case (byte) 0xFB:
                            case (byte) 0xFC: {
                                schematic.blocksId[schem_offset] = 0x23;
                                break;
                            }

                            case 0x21: {
                                if (schematic.blocksData[schem_offset] >= 8) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy + (coords.y + y) * 16, zz + (coords.z + z) * 16, 0x21, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case 0x22: {
                                if (schematic.blocksData[schem_offset] >= 8) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                break;
                            }

                            case 0x2B: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x06:
                                        schematic.blocksData[schem_offset] = 7;
                                        break;
                                    case 0x07:
                                        schematic.blocksData[schem_offset] = 6;
                                        break;
                                }
                                break;
                            }

                            case (byte) 0x2C: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x06:
                                        schematic.blocksData[schem_offset] = 7;
                                        break;
                                    case 0x07:
                                        schematic.blocksData[schem_offset] = 6;
                                        break;
                                    case 0x0E:
                                        schematic.blocksData[schem_offset] = 15;
                                        break;
                                    case 0x0F:
                                        schematic.blocksData[schem_offset] = 14;
                                        break;
                                }
                                break;
                            }

                            case 0x74: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyETable((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case 0x75: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyBStand((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x95:
                            case (byte) 0x96: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createComparator((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x97: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createDaylightDetector((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // These five ids become 0x55 with data 0 before the clearing loop.
                            case ((byte) 0xBC):
                            case ((byte) 0xBD):
                            case ((byte) 0xBE):
                            case ((byte) 0xBF):
                            case ((byte) 0xC0): {
                                schematic.blocksId[schem_offset] = 0x55;
                                schematic.blocksData[schem_offset] = 0x0;
                                break;
                            }
                        }
                        // A cell becomes id 0 with data 0 when its id matches a dis_blocks entry
                        // or, as a signed byte, lies between -78 and -1, that is unsigned 178 to
                        // 255. For example, 0xB5 is -75 and is cleared, while 0x8A is -118 and is
                        // kept.
                        for (int i = 0; i < dis_blocks.length; i++) {
                            if (schematic.blocksId[schem_offset] == dis_blocks[i] | schematic.blocksId[schem_offset] > 178 | schematic.blocksId[schem_offset] >= -78 & schematic.blocksId[schem_offset] < 0) {
                                schematic.blocksId[schem_offset] = 0x00;
                                schematic.blocksData[schem_offset] = 0x0;
                            }
                        }
                        // Runs after the clearing loop, so the -5 written for the two plans, which
                        // lies in the cleared range, survives. A switch runs one case per cell, so
                        // a cell turned into 0x7D here keeps 0x7D, and only cells holding 0x7D on
                        // entry become -99.
                        switch (schematic.blocksId[schem_offset]) {
                            case (byte) 0x8A: {
                                schematic.blocksId[schem_offset] = 0x14;
                                break;
                            }

                            // Swaps data 1 and 5, and 2 and 4; 3 and other values are unchanged.
                            case (byte) 0x8F:
                            case 0x4D: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 1:
                                        schematic.blocksData[schem_offset] = 0x05;
                                        break;
                                    case 2:
                                        schematic.blocksData[schem_offset] = 0x04;
                                        break;
                                    case 3:
                                        schematic.blocksData[schem_offset] = 0x03;
                                        break;
                                    case 4:
                                        schematic.blocksData[schem_offset] = 0x02;
                                        break;
                                    case 5:
                                        schematic.blocksData[schem_offset] = 0x01;
                                        break;
                                }
                                break;
                            }

                            case (byte) 0x9E: {
                                schematic.blocksId[schem_offset] = 0x7D;
                                break;
                            }

                            case (byte) 0xA0: {
                                schematic.blocksId[schem_offset] = 0x66;
                                break;
                            }

                            // Reverses the order within each group of four data values: 0 to 3
                            // become 3 to 0, 4 to 7 become 11 to 8, 8 to 11 become 7 to 4, and 12
                            // to 15 become 15 to 12.
                            case (byte) 0xA7:
                            case 0x60: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 1:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 2:
                                        schematic.blocksData[schem_offset] = 1;
                                        break;
                                    case 3:
                                        schematic.blocksData[schem_offset] = 0;
                                        break;
                                    case 4:
                                        schematic.blocksData[schem_offset] = 11;
                                        break;
                                    case 5:
                                        schematic.blocksData[schem_offset] = 0xA;
                                        break;
                                    case 6:
                                        schematic.blocksData[schem_offset] = 9;
                                        break;
                                    case 7:
                                        schematic.blocksData[schem_offset] = 8;
                                        break;
                                    case 8:
                                        schematic.blocksData[schem_offset] = 0x07;
                                        break;
                                    case 9:
                                        schematic.blocksData[schem_offset] = 0x06;
                                        break;
                                    case 10:
                                        schematic.blocksData[schem_offset] = 0x05;
                                        break;
                                    case 11:
                                        schematic.blocksData[schem_offset] = 0x04;
                                        break;
                                    case 12:
                                        schematic.blocksData[schem_offset] = 0x0F;
                                        break;
                                    case 13:
                                        schematic.blocksData[schem_offset] = 0xE;
                                        break;
                                    case 14:
                                        schematic.blocksData[schem_offset] = 0xD;
                                        break;
                                    case 15:
                                        schematic.blocksData[schem_offset] = 0xC;
                                        break;
                                }
                                break;
                            }

                            // Negative results here are written as they are, because the clearing
                            // loop has already run for this cell.
                            case 0x13: {
                                schematic.blocksId[schem_offset] = -86;
                                break;
                            }

                            // Only for the two named plans is this id rewritten; for any other
                            // plan it is kept.
                            case 0x17: {
                                if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                                    schematic.blocksId[schem_offset] = -5;
                                }
                                break;
                            }

                            case 0x5F: {
                                schematic.blocksId[schem_offset] = 0x14;
                                break;
                            }

                            case 0x7D: {
                                schematic.blocksId[schem_offset] = -99;
                                break;
                            }

                            case 0x7E: {
                                schematic.blocksId[schem_offset] = -98;
                                break;
                            }
                        }
                        // Sub-chunk block ids start at byte 1 and are laid out as x*256 + z*16 +
                        // y, so x=2, z=3, y=4 lands at 1 + 512 + 48 + 4 = 565. getData2D,
                        // new_check_height and minimap read the same layout.
                        new_data[xx * 256 + yy + zz * 16 + 1] = schematic.blocksId[schem_offset];
                        // Two vertically adjacent cells share one data byte at 0x1001 + y / 2 + x
                        // * 128 + z * 8. An even row writes its value as the whole byte; the odd
                        // row above then stores its value in the high nibble and adds the even
                        // row's value as the low nibble.
                        hh = yy / 2;
                        if (yy % 2 == 1) {
                            if ((yy - 1 - starth) >= 0) {
                                if (schematic.blocksData[schem_offset] > 0x07) {
                                    // For example, data 2 at row 5 over data 3 at row 4 gives 2 *
                                    // 16 + 3 = 35. Values above 7 use (d - 16) * 16, which has the
                                    // same low 8 bits as d * 16; for example, 9 gives -112, which
                                    // is 0x90 either way.
                                    new_data[0x1001 + hh + xx * 128 + zz * 8] = (byte) ((schematic.blocksData[schem_offset] - 16) * 16 + schematic.blocksData[((yy - 1 - starth + offsetY[y]) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x]]);
                                } else {

                                    new_data[0x1001 + hh + xx * 128 + zz * 8] = (byte) (schematic.blocksData[schem_offset] * 16 + schematic.blocksData[((yy - 1 - starth + offsetY[y]) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x]]);
                                }
                            } else {
                                // When the odd row is the first row written in this piece, the
                                // cell below is outside the schematic, so only the high nibble is
                                // set and the low nibble becomes 0.
                                if (schematic.blocksData[schem_offset] > 0x07) {
                                    new_data[0x1001 + hh + xx * 128 + zz * 8] = (byte) ((schematic.blocksData[schem_offset] - 16) * 16);
                                } else {
                                    new_data[0x1001 + hh + xx * 128 + zz * 8] = (byte) (schematic.blocksData[schem_offset] * 16);
                                }
                            }

                        } else {
                            // Even rows store the data value directly, which sets the low nibble
                            // and clears the high nibble until the odd row above is written.
                            new_data[0x1001 + hh + xx * 128 + zz * 8] = schematic.blocksData[schem_offset];
                        }
                    }
                }
            }
            // The whole buffer is written back under the same key it was read from. Cells outside
            // the piece keep their stored or generated contents.
            db.put(KeyCompile.compileNewKey(coords.x + x, coords.z + z, NEW_BLOCK_DATA, (byte) (coords.y + y)), new_data);
            System.out.println("Logger1: PUT " + (coords.x + x) + " | " + (coords.z + z));
            logger(3, 0, null);
        } catch (Exception e) {
            System.out.println("Logger1: lightner error: " + e);
            e.printStackTrace();
            // Rethrown so that build_house stops writing further pieces and sets
            // player_in_mcpe_ex.
            throw e;
        }
    }

    public void writeChunkLegacy(int width, int len, int height, int[] sizeX, int[] sizeZ, int[] offsetX, int[] offsetZ, int x, int z, Coordinates coords_off) {
        int hh;
        // Legacy worlds keep a whole column under one 9-byte key, so this method handles every row
        // of an X/Z piece in one read-modify-write.
        byte[] chunk_data = db.get(KeyCompile.compileKey(coords.x + x, coords.z + z, BLOCK_DATA));
        int zstart = 0;
        int xstart = 0;
        int xend = 0;
        int zend = 0;
        int yend = 0;
        try {
            // A missing column is generated from start_height, av_height and the first chunk found
            // by check_chunks before any cell is placed.
            if (chunk_data == null) {
                chunk_data = worldUtils.gen_chunk(start_height, av_height, firstChunkData);
            }
            x_start = coords_off.x >= 0 ? Math.abs(coords_off.x % 0x10) : (0x10 - Math.abs(coords_off.x % 0x10));
            z_start = coords_off.z >= 0 ? Math.abs(coords_off.z % 0x10) : (0x10 - Math.abs(coords_off.z % 0x10));
            if (x == 0) {
                xstart = x_start;
            } else {
                xstart = 0;
            }
            if (z == 0) {
                zstart = z_start;
            } else {
                zstart = 0;
            }
            System.out.println("DEBUG1: X_start:" + xstart + " Z_start: " + z_start);
            if (x != sizeX.length - 1) {
                xend = 16;
            } else if ((width - sizeX[0]) == 0) {
                xend = sizeX[x] + xstart;
            } else xend = sizeX[x];

            // Rows are world rows starting at start_height, capped at 128. For example, start 100
            // with height 40 writes rows 100 to 127 and leaves the top 12 schematic layers out,
            // while start 10 with height 20 writes rows 10 to 29.
            if ((start_height + height) < 0x80) {
                yend = start_height + height;
            } else {
                yend = 0x80;
            }
            if (z != sizeZ.length - 1) {
                zend = 16;
            } else if ((len - sizeZ[0]) == 0) {
                zend = sizeZ[z] + zstart;
            } else zend = sizeZ[z];
            // Unlike the sub-chunk writers, the Y bounds passed here are world rows directly, with
            // no chunk-height term.
            entitiesUtils.checkTileEntities(db, coords.x + x, coords.z + z, xstart + (coords.x + x) * 16, +xend + (coords.x + x) * 16, (start_height), yend, zstart + (coords.z + z) * 16, zend + (coords.z + z) * 16);
            for (int xx = xstart; xx < xend; xx++)
                for (int zz = zstart; zz < zend; zz++)
                    for (int yy = start_height; yy < yend; yy++) {
                        // The Y term is the world row minus start_height, with no Y piece offset,
                        // because a legacy piece always covers the schematic from its bottom
                        // layer.
                        int schem_offset = ((yy - start_height) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x];
                        switch (schematic.blocksId[schem_offset]) {

                            case (byte) 0x8C: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createFlowerPot((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                            case (byte) 0x92: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x9A: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyHopper((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x9E: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDropper((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                            case 0x17: {
                                if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                }
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDispenser((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x19: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createMusic((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case 0x1D: {
                                if (schematic.blocksData[schem_offset] >= 8) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy, zz + (coords.z + z) * 16, 0x1D, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x36: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case (byte) 0x3D: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyFurnace((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case 0x21: {
                                if (schematic.blocksData[schem_offset] >= 8) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy, zz + (coords.z + z) * 16, 0x21, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case 0x22: {
                                if (schematic.blocksData[schem_offset] >= 0x08) {
                                    schematic.blocksData[schem_offset] = (byte) (schematic.blocksData[schem_offset] - 8);
                                }
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x02:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 0x03:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 0x04:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 0x05:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                }
                                break;
                            }

                            case 0x2B: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x06:
                                        schematic.blocksData[schem_offset] = 7;
                                        break;
                                    case 0x07:
                                        schematic.blocksData[schem_offset] = 6;
                                        break;
                                }
                                break;
                            }

                            case (byte) 0x2C: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 0x06:
                                        schematic.blocksData[schem_offset] = 7;
                                        break;
                                    case 0x07:
                                        schematic.blocksData[schem_offset] = 6;
                                        break;
                                    case 0x0E:
                                        schematic.blocksData[schem_offset] = 15;
                                        break;
                                    case 0x0F:
                                        schematic.blocksData[schem_offset] = 14;
                                        break;
                                }
                                break;
                            }

                            case 0x74: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyETable((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                            case 0x75: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyBStand((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                            case (byte) 0x95:
                            case (byte) 0x96: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createComparator((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                            case (byte) 0x97: {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createDaylightDetector((coords.x + x) * 16 + xx, yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case ((byte) 0xBC):
                            case ((byte) 0xBD):
                            case ((byte) 0xBE):
                            case ((byte) 0xBF):
                            case ((byte) 0xC0): {
                                schematic.blocksId[schem_offset] = 0x55;
                                schematic.blocksData[schem_offset] = 0x0;
                                break;
                            }

                        }
                        for (int i = 0; i < dis_blocks.length; i++) {
                            if (schematic.blocksId[schem_offset] == dis_blocks[i] | schematic.blocksId[schem_offset] > 178 | schematic.blocksId[schem_offset] >= -78 & schematic.blocksId[schem_offset] < 0) {
                                schematic.blocksId[schem_offset] = 0x00;
                                schematic.blocksData[schem_offset] = 0x0;
                            }
                        }
                        switch (schematic.blocksId[schem_offset]) {
                            case (byte) 0x8A: {
                                schematic.blocksId[schem_offset] = 0x14;
                                break;
                            }

                            case (byte) 0x8F:
                            case 0x4D: {
                                switch (schematic.blocksData[schem_offset]) {
                                    case 1:
                                        schematic.blocksData[schem_offset] = 5;
                                        break;
                                    case 2:
                                        schematic.blocksData[schem_offset] = 4;
                                        break;
                                    case 3:
                                        schematic.blocksData[schem_offset] = 3;
                                        break;
                                    case 4:
                                        schematic.blocksData[schem_offset] = 2;
                                        break;
                                    case 5:
                                        schematic.blocksData[schem_offset] = 1;
                                        break;
                                }
                                break;
                            }

                            case (byte) 0x9E: {
                                schematic.blocksId[schem_offset] = 0x7D;
                                break;
                            }

                            case (byte) 0xA0: {
                                schematic.blocksId[schem_offset] = 0x66;
                                break;
                            }

                            case 0x13: {
                                schematic.blocksId[schem_offset] = -86;
                                break;
                            }

                            case 0x17: {
                                if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                                    schematic.blocksId[schem_offset] = -5;
                                }
                                break;
                            }

                            case 0x5F: {
                                schematic.blocksId[schem_offset] = 0x14;
                                break;
                            }

                            case 0x7D: {
                                schematic.blocksId[schem_offset] = -99;
                                break;
                            }

                            case 0x7E: {
                                schematic.blocksId[schem_offset] = -98;
                                break;
                            }
                        }
                        // Legacy id index x * 2048 + z * 128 + y, the same one check_height and
                        // minimap read.
                        chunk_data[xx << 11 | zz << 7 | yy] = schematic.blocksId[schem_offset];
                        hh = yy / 2;
                        if (yy % 2 == 1) {
                            if ((yy - 1 - start_height) < 0) {
                                if (schematic.blocksData[schem_offset] > 0x07) {
                                    // Data nibbles start at 0x8000: 32768 + y / 2 + x * 1024 + z *
                                    // 64. For example, x = 1, z = 2, y = 9 gives 32768 + 4 + 1024
                                    // + 128 = 33924. When the odd row is start_height itself, only
                                    // the high nibble is set.
                                    chunk_data[0x8000 + hh + xx * 1024 + zz * 64] = (byte) ((schematic.blocksData[schem_offset] - 16) * 16);
                                } else {
                                    chunk_data[0x8000 + hh + xx * 1024 + zz * 64] = (byte) (schematic.blocksData[schem_offset] * 16);
                                }
                            } else {
                                if (schematic.blocksData[schem_offset] > 0x07) {
                                    chunk_data[0x8000 + hh + xx * 1024 + zz * 64] = (byte) ((schematic.blocksData[schem_offset] - 16) * 16 + schematic.blocksData[((yy - 1 - start_height) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x]]);
                                } else {

                                    chunk_data[0x8000 + hh + xx * 1024 + zz * 64] = (byte) (schematic.blocksData[schem_offset] * 16 + schematic.blocksData[((yy - 1 - start_height) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x]]);
                                }
                            }
                        } else {
                            // Even rows write their value as the whole byte, and the odd row above
                            // then adds its own value in the high nibble, as in writeChunk.
                            chunk_data[0x8000 + hh + xx * 1024 + zz * 64] = schematic.blocksData[schem_offset];
                        }


                    }
            // Stored back under the column's BLOCK_DATA key, replacing the whole column record.
            db.put(KeyCompile.compileKey(coords.x + x, coords.z + z, BLOCK_DATA), chunk_data);
            System.out.println("Logger1: PUT " + (coords.x + x) + " | " + (coords.z + z));
            logger(3, 0, null);

        } catch (Exception e) {
            System.out.println("Logger1: lightner error: " + e);
            e.printStackTrace();
            throw e;
        }
    }

    public void writeChunkPaletted(int width, int len, int height, int[] sizeX, int[] sizeY, int[] sizeZ, int[] offsetX, int[] offsetY, int[] offsetZ, int x, int y, int z, Coordinates coords_off) {
        // Reads this piece's sub-chunk in palette form. If it is missing, a new one is generated
        // after gen_lower_chunks has run.
        byte[] new_data = db.get(KeyCompile.compileNewKey(coords.x + x, coords.z + z, NEW_BLOCK_DATA, (byte) (coords.y + y)));
        PalettedChunkData chunk_data;
        if (new_data == null) {
            //если блоков нет вписываем новый чанк
            chunk_data = new PalettedChunkData(true);
        } else {
            // Чтение существующего сабчанка
            chunk_data = palettedFormatHelper.getDataFromSubChunk(new_data);
        }

        int starth = 0;
        int zstart = 0;
        int xstart = 0;
        int xend = 0;
        int zend = 0;
        int yend = 0;
        try {
            // As in writeChunk, only the lowest Y piece of a column triggers gen_lower_chunks, and
            // build_house writes that piece first for each column.
            if (y == 0) {
                worldUtils.gen_lower_chunks(db, coords.x + x, coords.y + y, coords.z + z, firstChunkVersion, av_height, palettedVersion);
            }

            // Replaces the empty chunk made above with one generated for this sub-chunk index at
            // av_height.
            if (new_data == null) {
                // вот тут генерирую местный буфер
                chunk_data = worldUtils.createPalettedChunk(coords.y + y, av_height);
            }

            x_start = coords_off.x >= 0 ? Math.abs(coords_off.x % 0x10) : (0x10 - Math.abs(coords_off.x % 0x10));
            y_start = coords_off.y >= 0 ? Math.abs(coords_off.y % 0x10) : (0x10 - Math.abs(coords_off.y % 0x10));
            z_start = coords_off.z >= 0 ? Math.abs(coords_off.z % 0x10) : (0x10 - Math.abs(coords_off.z % 0x10));

            if (x == 0) {
                xstart = x_start;
            } else {
                xstart = 0;
            }
            if (z == 0) {
                zstart = z_start;
            } else {
                zstart = 0;
            }
            System.out.println("DEBUG1: X_start:" + xstart + " Z_start: " + z_start);

            if (y == 0) {
                starth = y_start;
            } else {
                starth = 0;
            }

            if (x != sizeX.length - 1) {
                xend = 16;
            } else if ((width - sizeX[0]) == 0) {
                xend = sizeX[x] + xstart;
            } else xend = sizeX[x];

            if (y != sizeY.length - 1) {
                yend = 16;
            } else if ((height - sizeY[0]) == 0) {
                yend = sizeY[y] + starth;
            } else yend = sizeY[y];

            if (z != sizeZ.length - 1) {
                zend = 16;
            } else if ((len - sizeZ[0]) == 0) {
                zend = sizeZ[z] + zstart;
            } else zend = sizeZ[z];

            // Проверка тайл энтити в области записи
            entitiesUtils.checkTileEntities(db, coords.x + x, coords.z + z, xstart + (coords.x + x) * 16, +xend + (coords.x + x) * 16, starth + (coords.y + y) * 16, yend + (coords.y + y) * 16, zstart + (coords.z + z) * 16, zend + (coords.z + z) * 16);


            for (int xx = xstart; xx < xend; xx++) {
                for (int zz = zstart; zz < zend; zz++) {
                    for (int yy = starth; yy < yend; yy++) {
                        int schem_offset = ((yy - starth + offsetY[y]) * len + zz - zstart + offsetZ[z]) * width + xx - xstart + offsetX[x];

                        // Tile entities are chosen by the block's string id in the schematic
                        // palette. The byte-id remapping done in writeChunk has no counterpart
                        // here.
                        switch (schematicPalette.getId(schem_offset)) {
                            case "minecraft:flower_pot": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createFlowerPot((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:trapped_chest": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:hopper": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyHopper((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:dropper": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDropper((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // As in the byte writers, the two named plans get no dispenser tile
                            // entity.
                            case "minecraft:dispenser": {
                                if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                                    break;
                                } else {
                                    org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyDispenser((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                    entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                    break;
                                }
                            }

                            case "minecraft:noteblock": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createMusic((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:chest": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyChest((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:furnace": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyFurnace((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            // The sticky and plain piston ids map to the same numeric codes that
                            // writeChunk passes for its piston cases.
                            case "minecraft:sticky_piston": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy + (coords.y + y) * 16, zz + (coords.z + z) * 16, 0x1D, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:piston": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createPiston(xx + (coords.x + x) * 16, yy + (coords.y + y) * 16, zz + (coords.z + z) * 16, 0x21, newversion);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:enchanting_table": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyETable((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:brewing_stand": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createEmptyBStand((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }


                            case "minecraft:daylight_detector": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createDaylightDetector((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:unpowered_comparator": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createComparator((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }

                            case "minecraft:powered_comparator": {
                                org.spout.nbt.CompoundTag tag = entitiesUtils.createComparator((coords.x + x) * 16 + xx, (coords.y + y) * 16 + yy, (coords.z + z) * 16 + zz);
                                entitiesUtils.writeTileEntity(db, tag, x, z, coords);
                                break;
                            }
                        }

                        // Every cell in the piece's range is set from the schematic's block state,
                        // so the world's previous blocks inside the box are replaced.
                        PaletteEntry blockState = schematicPalette.getBlock(schem_offset);
                        // Запись блока в сабчанк
                        chunk_data = palettedFormatHelper.setBlockInChunk(chunk_data, blockState, xx, yy, zz);
                    }
                }
            }

            // Palette entries no longer referenced after the overwrite are dropped before the
            // sub-chunk is serialised.
            PalettedChunkData chunk_data_new = palettedFormatHelper.removeUnusedBlocks(chunk_data);
            byte[] subChunkData = palettedFormatHelper.writeDataToSubchunk(chunk_data_new);
            // Written under the same key it was read from, so one call replaces exactly one
            // sub-chunk.
            db.put(KeyCompile.compileNewKey(coords.x + x, coords.z + z, NEW_BLOCK_DATA, (byte) (coords.y + y)), subChunkData);
            System.out.println("Logger1: PUT " + (coords.x + x) + " | " + (coords.z + z));
            logger(3, 0, null);
        } catch (Exception e) {
            // On failure the error is printed, the sub-chunk is not stored and the exception goes
            // on to build_house, which reports the build as failed.
            System.out.println("Logger1: lightner error: " + e);
            throw e;
        }

    }
}
