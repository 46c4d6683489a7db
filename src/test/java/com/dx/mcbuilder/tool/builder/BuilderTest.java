package com.dx.mcbuilder.tool.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dx.mcbuilder.TestWorlds;
import com.dx.mcbuilder.tool.builder.classes.Coordinates;
import com.dx.mcbuilder.tool.builder.classes.EnumFacing;
import com.dx.mcbuilder.tool.builder.classes.KeyCompile;
import com.dx.mcbuilder.tool.builder.helpers.MapVersionHelper;
import com.flowpowered.nbt.ByteArrayTag;
import com.flowpowered.nbt.CompoundMap;
import com.flowpowered.nbt.ShortTag;
import com.litl.leveldb.DB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

/**
 * Worlds of the three chunk formats are written here: 2 x 2 flat chunks with grass at y 4 and the
 * player at (20.5, 6.62, 7.3). plan_0_0 is 6 wide (x), 4 high and 5 long (z): planks floor, planks
 * walls with log corners, a brick roof, a door gap at x 3 of the front wall, a window at (3, 2, 4)
 * and a chest at (1, 1, 3). Built at (13, 5, 2) it covers x 13 to 18, across the chunk border at 16.
 */
@RunWith(RobolectricTestRunner.class)
public class BuilderTest {
    private static final int LEGACY = TestWorlds.LEGACY, PRE_PALETTED = TestWorlds.PRE_PALETTED, PALETTED = TestWorlds.PALETTED;
    private static final String HOUSE = "plan_0_0.schematic";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private String path;
    private int format;

    @Test
    public void checkChunksReadsPlayerAndFormat() throws Exception {
        for (int f = LEGACY; f <= PALETTED; f++) {
            Builder builder = world(f, 0);
            assertFalse(builder.player_in_mcpe_ex);
            assertFalse(builder.player_in_nether_ex);
            // The block position is shifted by +1 on x and -2 on y.
            assertEquals(21, builder.player_coords.x);
            assertEquals(4, builder.player_coords.y);
            assertEquals(7, builder.player_coords.z);
            assertEquals(f != LEGACY, builder.newversion);
            // 1.2.13.0 is exactly the paletted threshold and still reads as pre-paletted.
            assertEquals(f == PALETTED, builder.palettedVersion);
        }
        // One helper reads the same version every time (1.4.0.0 here).
        MapVersionHelper helper = new MapVersionHelper();
        assertEquals(871040000L, helper.getWorldVersion(path));
        assertEquals(871040000L, helper.getWorldVersion(path));
    }

    @Test
    public void buildHousePutsPlanBlocksAcrossChunkBorder() throws Exception {
        for (int f = LEGACY; f <= PALETTED; f++) {
            Builder builder = world(f, 0);
            builder.build_house(HOUSE, at(13, 5, 2), true);
            assertFalse(builder.player_in_mcpe_ex);
            assertEquals(5, id(13, 5, 2));
            assertEquals(5, id(18, 5, 6));
            assertEquals(17, id(13, 6, 2));
            assertEquals(17, id(18, 6, 6));
            assertEquals(0, id(16, 6, 2));
            assertEquals(20, id(16, 7, 6));
            assertEquals(45, id(15, 8, 4));
            assertEquals(54, id(14, 6, 5));
            assertEquals(2, id(20, 4, 10));
        }
    }

    @Test
    public void buildHouseWritesChestTileEntity() throws Exception {
        for (int f = LEGACY; f <= PALETTED; f++) {
            world(f, 0).build_house(HOUSE, at(13, 5, 2), true);
            DB db = open();
            byte[] value = db.get(KeyCompile.compileKey(0, 0, (byte) 0x31));
            db.close();
            Map<String, Object> chest = new HashMap<>();
            for (Tag tag : ((CompoundTag) new NBTInputStream(new ByteArrayInputStream(value), false, true).readTag()).getValue()) {
                chest.put(tag.getName(), tag.getValue());
            }
            assertEquals("Chest", chest.get("id"));
            assertEquals(Arrays.asList(14, 6, 5), Arrays.asList(chest.get("x"), chest.get("y"), chest.get("z")));
        }
    }

    @Test
    public void buildFromFileWritesItsPlanAndAFileThatFailsWritesNothing() throws Exception {
        CompoundMap plan = new CompoundMap();
        for (String size : new String[]{"Width", "Height", "Length"}) {
            plan.put(new ShortTag(size, (short) 1));
        }
        // A plan file of the user's holding one dispenser (id 23), built by a new builder.
        plan.put(new ByteArrayTag("Blocks", new byte[]{23}));
        plan.put(new ByteArrayTag("Data", new byte[]{0}));
        File file = tmp.newFile();
        com.flowpowered.nbt.stream.NBTOutputStream out = new com.flowpowered.nbt.stream.NBTOutputStream(new FileOutputStream(file));
        out.writeTag(new com.flowpowered.nbt.CompoundTag("Schematic", plan));
        out.close();
        for (int f = LEGACY; f <= PALETTED; f++) {
            Builder builder = world(f, 0);
            builder.build_house(file.getPath(), at(3, 5, 3), false);
            assertFalse(builder.player_in_mcpe_ex);
            assertEquals(23, id(3, 5, 3));
            // An empty file is reported, and the plan loaded before is not written again.
            builder.build_house(tmp.newFile().getPath(), at(8, 5, 8), false);
            assertTrue(builder.player_in_mcpe_ex);
            assertEquals(0, id(8, 5, 8));
        }
    }

    @Test
    public void rotationTurnsPlanAQuarter() throws Exception {
        Builder builder = world(PALETTED, 0);
        // UP turns clockwise seen from above: (x, z) goes to (length - 1 - z, x).
        builder.rotation_state = EnumFacing.UP;
        builder.build_house(HOUSE, at(13, 5, 2), true);
        // DOWN turns back: (x, z) goes to (z, width - 1 - x).
        builder.rotation_state = EnumFacing.DOWN;
        builder.build_house(HOUSE, at(13, 5, 20), true);
        assertEquals(54, id(14, 6, 3));
        assertEquals(20, id(13, 7, 5));
        assertEquals(54, id(16, 6, 24));
        assertEquals(20, id(17, 7, 22));
    }

    @Test
    public void minimapShowsTopBlock() throws Exception {
        for (int f = LEGACY; f <= PALETTED; f++) {
            Builder builder = world(f, 0);
            builder.build_house(HOUSE, at(13, 5, 2), true);
            byte[] map = builder.minimap();
            // The player is in chunk (1, 0), so the map starts at chunk (-2, -3): x + 32, z + 48.
            assertEquals(45, map[(4 + 48) * 112 + 15 + 32]);
            assertEquals(2, map[(10 + 48) * 112 + 20 + 32]);
        }
    }

    @Test
    public void otherDimensionOrUnreadableWorldSetsFlags() throws Exception {
        Builder nether = world(PALETTED, 1);
        assertTrue(nether.player_in_nether_ex);
        assertFalse(nether.player_in_mcpe_ex);

        File db = new File(tmp.newFolder(), "db");
        db.mkdir();
        Files.write(new File(db, "CURRENT").toPath(), "MANIFEST-000009\n".getBytes("UTF-8"));
        Builder broken = new Builder(db + "/", context);
        broken.check_chunks();
        assertTrue(broken.player_in_mcpe_ex);

        // A world without a player entry is reported, and its database is closed again.
        world(PALETTED, 0);
        DB world = open();
        world.delete("~local_player".getBytes("UTF-8"));
        world.close();
        Builder noPlayer = new Builder(path, context);
        noPlayer.check_chunks();
        assertTrue(noPlayer.player_in_mcpe_ex);
        open().close();
    }

    private Builder world(int format, int dimension) throws Exception {
        this.format = format;
        path = TestWorlds.make(tmp.newFolder(), format, dimension);
        Builder builder = new Builder(path, context);
        builder.check_chunks();
        return builder;
    }

    private int id(int x, int y, int z) {
        return TestWorlds.id(context, path, format, x, y, z);
    }

    private DB open() {
        return TestWorlds.open(path);
    }

    private static Coordinates at(int x, int y, int z) {
        Coordinates position = new Coordinates(x, z);
        position.y = y;
        return position;
    }
}
