/*
 * Reads, filters and writes the tile-entity records stored in a LevelDB world database, and builds
 * the NBT compounds for single block entities. All records for one x/z key sit under one nine-byte
 * key from compileKey as back-to-back uncompressed little-endian NBT compounds, with no count or
 * separator, so every reader loops until its input is used up. checkTileEntities rewrites a key's
 * value without the records inside a box, writeTileEntity re-serializes a key's records and
 * appends one more, and the create methods build the compounds that writeTileEntity takes. The
 * class keeps no state between calls.
 */
package com.dx.mcbuilder.tool.builder.helpers;

import com.dx.mcbuilder.tool.builder.classes.Coordinates;
import com.dx.mcbuilder.tool.builder.classes.Vector3f;
import com.litl.leveldb.DB;
import com.litl.leveldb.WriteBatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.spout.nbt.ByteTag;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;
import org.spout.nbt.stream.NBTOutputStream;

public class EntitiesUtils {
	/**
	 * Two 4-byte ints plus one type byte, matching what compileKey writes.
	 */
	private static final int KEY_SIZE = 9;
	private static final byte TILE_DATA = 0x31;

    /**
     * Packs x, z and the type byte little-endian into nine bytes; for x=1, z=-2 the bytes are 01
     * 00 00 00, then FE FF FF FF, then the type byte.
     */
    private static byte[] compileKey(final int x,final int z, final byte type) {
        return ByteBuffer.allocate(KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(x).putInt(z).put(type).array();
    }
	public EntitiesUtils() {
		
    }

	/**
	 * x and z select the key, while x1..x2, y1..y2 and z1..z2 describe the box whose records are
	 * dropped. Any failure is caught below and logged, including a coordinate tag that is not an
	 * IntTag or a record that is not a compound. Because the database is written last, such a
	 * failure leaves the stored value unchanged.
	 */
	public void checkTileEntities(DB db,int x,int z,int x1,int x2,int y1,int y2,int z1,int z2){
		ArrayList<Vector3f> trackedEntitiesPos = new ArrayList<>();
		ArrayList<CompoundTag> trackedEntities = new ArrayList<>();
		try{
			// A missing key means there are no tile entities here, so there is nothing to filter.
			byte[] result = db.get(compileKey(x, z, TILE_DATA));
			if(result==null){
				return;
			}
			// Collects the kept records; its size decides below between deleting and rewriting the
			// key.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(result);
            while (bais.available()>0){
            	Vector3f pos = new Vector3f(); 
            	// A fresh reader per record consumes exactly one compound from the shared input,
            	// leaving bais at the start of the next record.
            	NBTInputStream nbtStream = new NBTInputStream(bais,false,true);
            	CompoundTag currenttag = (CompoundTag) nbtStream.readTag();
            	// Picks out the x, y and z int tags; a record lacking one leaves that field of pos
            	// as the new Vector3f had it.
            	java.util.Iterator<Tag> itz = currenttag.getValue().iterator();
            	while(itz.hasNext()){
            		Tag t =itz.next(); 
            		String tagname = t.getName();
            		if(tagname.equals("x")){
            			pos.setX(((IntTag) t).getValue());
            		}
            		if(tagname.equals("y")){
            			pos.setY(((IntTag) t).getValue());
            		}
            		if(tagname.equals("z")){
            			pos.setZ(((IntTag) t).getValue());
            		}
            	}
            	// Positions and tags are added in step, so index i refers to the same record in
            	// both lists.
            	trackedEntitiesPos.add(pos);
            	trackedEntities.add(currenttag);
            }
            for(int i=0;i<trackedEntitiesPos.size();i++){
            		int xcondone = 0;
            		int xcondtwo = 0;
            		// The x test accepts either corner order: with x1<x2 a block is inside when x1
            		// <= bx < x2, otherwise when x2 < bx <= x1. For x1=0, x2=10, bx=10 fails the
            		// second test, so the record is kept.
            		if(x1<x2){
            			if(trackedEntitiesPos.get(i).getBlockX() >= x1){
            				xcondone = 1;
            			}
            			if(trackedEntitiesPos.get(i).getBlockX() >= x2){
            				xcondtwo = 0;
            			}else{
            				xcondtwo = 1;
            			}
            		}else{
            			if(trackedEntitiesPos.get(i).getBlockX() <= x1){
            				xcondone = 1;
            			}
            			if(trackedEntitiesPos.get(i).getBlockX() <= x2){
            				xcondtwo = 0;
            			}else{
            				xcondtwo = 1;
            			}
            		}
        			// The y test is not order-aware: inside means y1 <= by < y2, and with y1 >= y2
        			// no y passes both tests, so every record is kept.
        			int ycondone = 0;
        			if(trackedEntitiesPos.get(i).getBlockY() >= y1){
        				ycondone = 1;
        			}
					int ycondtwo = 0;
        			if(trackedEntitiesPos.get(i).getBlockY() >= y2){
        				ycondtwo = 0;
        			}else{
        				ycondtwo = 1;
        			}
        			int zcondone = 0;
            		int zcondtwo = 0;
            		// Same corner-order handling as x: z1 <= bz < z2 when z1<z2, otherwise z2 < bz
            		// <= z1; equal bounds keep every record.
            		if(z1<z2){		
            			if(trackedEntitiesPos.get(i).getBlockZ() < z1){
            				zcondone = 0;
            			}else{
            				zcondone = 1;
            			}
            			if(trackedEntitiesPos.get(i).getBlockZ() >= z2){
            				zcondtwo = 0;
            			}else{
            				zcondtwo = 1;
            			}
            		}else{
            			if(trackedEntitiesPos.get(i).getBlockZ() > z1){
            				zcondone = 0;
            			}else{
            				zcondone = 1;
            			}
            			if(trackedEntitiesPos.get(i).getBlockZ() <= z2){
            				zcondtwo = 0;
            			}else{
            				zcondtwo = 1;
            			}
            		}
            		// keep only entities outside the cleared region
            		if((xcondone&xcondtwo&ycondone&ycondtwo&zcondone&zcondtwo)==0){
            			// Kept records are written back in their original order, each as its own
            			// compound with the same stream flags used for reading.
            			new NBTOutputStream(baos,false,true).writeTag(trackedEntities.get(i));
                    }
            }  	
            // When every record fell inside the box, the key is removed rather than stored with an
            // empty value.
            if(baos.size()==0){
            	db.delete(compileKey(x, z, TILE_DATA));
            }else{
            	// A single-put batch replaces the whole value for the key with the kept records.
            	WriteBatch batch = new WriteBatch();
            	batch.put(ByteBuffer.wrap(compileKey(x, z, TILE_DATA)), ByteBuffer.wrap(baos.toByteArray()));
            	db.write(batch);
            	batch.close();
            }
            baos.close();
            bais.close();	
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Error in clearTileEntity");
		}
	}

	/**
	 * Builds a comparator compound with OutputSignal 0. Like every create method here, it returns
	 * an unnamed root compound carrying id, isMovable=1 and the block position as int x, y, z,
	 * ready for writeTileEntity.
	 */
	public CompoundTag createComparator(int x, int y, int z){
		IntTag t2 = new IntTag("OutputSignal",0);

		StringTag t3 = new StringTag("id","Comparator");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();

		
		tags.add(t2);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);

	}
	public CompoundTag createDaylightDetector(int x, int y, int z){
		StringTag t3 = new StringTag("id","DaylightDetector");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);

	}
	public CompoundTag createEmptyBStand(int x, int y, int z){	
		// The byte-cast zero widens to short 0 for the ShortTag.
		ShortTag t1 = new ShortTag("CookTime",(byte)0);
	
		ArrayList<ByteTag> t2 = new ArrayList<ByteTag>();
		// An empty Items list makes the stand start with no contents; ByteTag only fixes the
		// list's declared element type.
		ListTag<ByteTag> t2tag = new ListTag<ByteTag>("Items", ByteTag.class, t2);

		StringTag t3 = new StringTag("id","BrewingStand");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t1);
		tags.add(t2tag);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}
		/**
		 * Chest, dispenser, dropper and hopper compounds all start with an empty Items list, so
		 * the placed container holds nothing.
		 */
		public CompoundTag createEmptyChest(int x, int y, int z){
	
		ArrayList<ByteTag> t2 = new ArrayList<ByteTag>();
		ListTag<ByteTag> t2tag = new ListTag<ByteTag>("Items", ByteTag.class, t2);

		StringTag t3 = new StringTag("id","Chest");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2tag);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createEmptyDispenser(int x, int y, int z){
	
		ArrayList<ByteTag> t2 = new ArrayList<ByteTag>();
		ListTag<ByteTag> t2tag = new ListTag<ByteTag>("Items", ByteTag.class, t2);

		StringTag t3 = new StringTag("id","Dispenser");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2tag);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createEmptyDropper(int x, int y, int z){
	
		ArrayList<ByteTag> t2 = new ArrayList<ByteTag>();
		ListTag<ByteTag> t2tag = new ListTag<ByteTag>("Items", ByteTag.class, t2);

		StringTag t3 = new StringTag("id","Dropper");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2tag);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}

	public CompoundTag createEmptyETable(int x, int y, int z){		

		StringTag t3 = new StringTag("id","EnchantTable");

		ByteTag t4 = new ByteTag("isMovable",(byte)1);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createEmptyFurnace(int x, int y, int z){
		// All three furnace timers start at zero, ahead of the empty Items list.
		ShortTag t1 = new ShortTag("BurnDuration",(short)0);

		ShortTag t2 = new ShortTag("BurnTime",(short)0);

		ShortTag t3 = new ShortTag("CookTime",(short)0);

		ArrayList<ByteTag>t4 = new ArrayList<ByteTag>();
		ListTag<ByteTag> t4tag = new ListTag<ByteTag>("Items", ByteTag.class, t4);

		StringTag t5 = new StringTag("id","Furnace");

		ByteTag t6 = new ByteTag("isMovable",(byte)1);

		IntTag t7 = new IntTag("x",x);
		IntTag t8 = new IntTag("y",y);
		IntTag t9 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t1);
		tags.add(t2);
		tags.add(t3);
		tags.add(t4tag);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);
		tags.add(t8);
		tags.add(t9);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createEmptyHopper(int x, int y, int z){
	
		ArrayList<ByteTag> t2 = new ArrayList<ByteTag>();
		ListTag<ByteTag> t2tag = new ListTag<ByteTag>("Items", ByteTag.class, t2);

		// The hopper also carries a TransferCooldown of 0, placed after its Items list.
		IntTag t3 = new IntTag("TransferCooldown",0);

		StringTag t4 = new StringTag("id","Hopper");

		ByteTag t5 = new ByteTag("isMovable",(byte)1);

		IntTag t6 = new IntTag("x",x);
		IntTag t7 = new IntTag("y",y);
		IntTag t8 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2tag);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);
		tags.add(t8);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createFlowerPot(int x, int y, int z){
	
		StringTag t2 = new StringTag("id","FlowerPot");

		ByteTag t3 = new ByteTag("isMovable",(byte)1);

		IntTag t4 = new IntTag("x",x);
		IntTag t5 = new IntTag("y",y);
		IntTag t6 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);

		return new CompoundTag("", tags);
		
	}
	public CompoundTag createMusic(int x, int y, int z){
	
		StringTag t2 = new StringTag("id","Music");

		ByteTag t3 = new ByteTag("isMovable",(byte)1);

		// The note value starts at 0.
		ByteTag t4 = new ByteTag("note",(byte)0);

		IntTag t5 = new IntTag("x",x);
		IntTag t6 = new IntTag("y",y);
		IntTag t7 = new IntTag("z",z);

		ArrayList<Tag> tags = new ArrayList<Tag>();
		tags.add(t2);
		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		tags.add(t6);
		tags.add(t7);

		return new CompoundTag("", tags);
		
	}
	/**
	 * Builds a piston-arm compound at rest: Progress, State, NewState and LastProgress are zero,
	 * and the AttachedBlocks and BreakBlocks lists are empty. A blockLibraryIndex of 29 sets
	 * Sticky to 1, and any other index leaves it 0. With legacy true, LastRedstoneStrength and
	 * needsUpdate are left out, so the compound holds 12 tags instead of 14.
	 */
	public CompoundTag createPiston(int x, int y, int z, int blockLibraryIndex,boolean legacy){
	
		ByteTag t1 = new ByteTag("LastRedstoneStrength",(byte)0);

		ByteTag t2 = new ByteTag("needsUpdate",(byte)1);

		Byte sticky = 0;
		if(blockLibraryIndex==29){ 
        	sticky=1;		
		}
			ArrayList<ByteTag> plist = new ArrayList<ByteTag>();
			ListTag<ByteTag> t3 = new ListTag<ByteTag> ("AttachedBlocks",ByteTag.class,plist);
			
			ArrayList<ByteTag> plist2 = new ArrayList<ByteTag>();
			ListTag<ByteTag> t4 = new ListTag<ByteTag> ("BreakBlocks",ByteTag.class,plist2);
		

		FloatTag t5 = new FloatTag("LastProgress",0.0f);

		ByteTag t6 = new ByteTag("NewState",(byte)0);

		ByteTag t7 = new ByteTag("Progress",(byte)0);

		ByteTag t8 = new ByteTag("State",(byte)0);

		ByteTag t9 = new ByteTag("Sticky",(byte)sticky);

		StringTag t10 = new StringTag("id","PistonArm");

		ByteTag t11 = new ByteTag("isMovable",(byte)1);

		IntTag t12 = new IntTag("x",x);
		IntTag t13 = new IntTag("y",y);
		IntTag t14 = new IntTag("z",z);

		// Tag order is fixed, and the two non-legacy tags are slotted in at their own positions
		// rather than appended at the end.
		ArrayList<Tag> tags = new ArrayList<Tag>();

		tags.add(t3);
		tags.add(t4);
		tags.add(t5);
		if(!legacy){
			tags.add(t1);
		}
		tags.add(t6);
		tags.add(t7);
		tags.add(t8);
		tags.add(t9);
		tags.add(t10);
		tags.add(t11);
		if(!legacy){
			tags.add(t2);
		}
		tags.add(t12);
		tags.add(t13);
		tags.add(t14);

		return new CompoundTag("", tags);
		
	}
	/**
	 * Appends ct to the records stored at the key for coordinates offset by tempx and tempz.
	 * Existing records are written back unchanged before ct, so ct ends up last. No check is made
	 * for a record already at the same position, so writing the same block twice stores it twice.
	 */
	public void writeTileEntity(DB db, CompoundTag ct, int tempx,int tempz, Coordinates coordinates){
		try{
			byte[] result = db.get(compileKey(coordinates.x+tempx,coordinates.z+tempz, TILE_DATA));
			// With no value yet, the key is created holding ct alone.
			if(result == null){
				WriteBatch batch = new WriteBatch();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            NBTOutputStream writer = new NBTOutputStream(baos, false, true);
	            writer.writeTag(ct);
	            batch.put(ByteBuffer.wrap(compileKey(coordinates.x+tempx,coordinates.z+tempz, TILE_DATA)), ByteBuffer.wrap(baos.toByteArray()));
	            db.write(batch);
	            baos.close();
	            batch.close();
			}else{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ByteArrayInputStream bais = new ByteArrayInputStream(result);
                while (bais.available()>0){
                	// A record that fails to parse is logged and skipped, and the loop goes on
                	// with the bytes left in the input.
                	try{
                		NBTInputStream nbtStream = new NBTInputStream(bais,false,true);
                		CompoundTag currenttag = (CompoundTag) nbtStream.readTag();
                		NBTOutputStream nbtout = new NBTOutputStream(baos,false,true);
                		nbtout.writeTag(currenttag);
                	}catch(Exception e){
                		e.printStackTrace();
                	}	
                }
                WriteBatch batch = new WriteBatch();
				// ct is written into the same buffer after the copied records, so the new value is
				// the old records followed by ct.
				NBTOutputStream writer = new NBTOutputStream(baos, false, true);
                writer.writeTag(ct);
                batch.put(ByteBuffer.wrap(compileKey(coordinates.x+tempx,coordinates.z+tempz, TILE_DATA)), ByteBuffer.wrap(baos.toByteArray()));
                db.write(batch);
                baos.close();
                bais.close();
                batch.close();

			}
		}catch(Exception e){
			// Any failure before db.write leaves the stored value as it was.
			e.printStackTrace();
			System.out.println("Error in writeTileEntity");
		}
	}
}
