/*
 * Converts block subchunks between a byte layout and PalettedChunkData, which holds a palette list
 * and a 4096-entry array of indexes into it. The byte layout is a version byte, a layer header,
 * packed words of palette indexes, a little-endian palette count and NBT palette compounds.
 * getDataFromSubChunk decodes this layout, and writeDataToSubchunk produces it as version 8 with
 * one layer, using the same flag byte, word packing, count and "name"/"val" compounds.
 * setBlockInChunk builds palettes by reusing an equal entry or appending a new one, and
 * removeUnusedBlocks and schematicToPalette rebuild palettes through it. A table loaded from an
 * app asset maps numeric ids to names for schematicToPalette and stringIdToByteId.
 */
package com.dx.mcbuilder.tool.builder.helpers;

import android.content.Context;

import com.dx.mcbuilder.tool.builder.classes.PaletteEntry;
import com.dx.mcbuilder.tool.builder.classes.PalettedChunkData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;
import org.spout.nbt.stream.NBTOutputStream;

public class PalettedFormatHelper {
    public Context context;
    /**
     * Runtime id table read from the asset. Only the two-argument constructor fills it, and
     * bytesToPaletteEntry and stringIdToByteId read it, so those two methods need an instance
     * built that way.
     */
    public ArrayList<PaletteEntry> blockIds;

    public PalettedFormatHelper(){
    }

    public PalettedFormatHelper(Context context, boolean extractBlockIds) {
        this.context=context;
        blockIds=parseBlocksId();
    }

    /**
     * Reads the first four bytes as a little-endian int and ignores any extra bytes, e.g. {0x10,
     * 0x02, 0, 0} gives 0x10 + (0x02 << 8) = 528.
     */
    public int byteArrayToInt(byte[] b){
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            value += (b[i] & 0xFF) << shift;
        }
        return value;
    }

    public PaletteEntry bytesToPaletteEntry(byte id, byte data){
        PaletteEntry entry=new PaletteEntry();

        BuilderIdConversionHelper converter=new BuilderIdConversionHelper();

        // The converted id is cast back to a byte for the data conversion, so only its low 8 bits
        // reach convertDataId.
        int intId=converter.convertBlockId(id);
        int intData=converter.convertDataId((byte)intId, data);

        entry.data=intData;

        // bitwise protection
        if(intId<0){
            // A negative value is moved into 0..255, e.g. -2 becomes 254, so it can match table
            // values.
            intId=256+intId;
        }

        // Takes the name of the first table entry whose data equals the id; when none matches,
        // entry.id keeps its PaletteEntry default.
        for(PaletteEntry e: blockIds) {
            if (e.data == intId) {
                entry.id = e.id;
                break;
            }
        }

        return entry;
    }

    /**
     * Builds an unnamed compound holding a "name" string and a "val" short, the two tags
     * getDataFromSubChunk looks for; the cast cuts data outside the short range.
     */
    public CompoundTag createCompound(PaletteEntry entry){
        StringTag nameTag=new StringTag("name",entry.id);
        ShortTag dataTag=new ShortTag("val",(short)entry.data);
        ArrayList<Tag> tagset=new ArrayList<>();
        tagset.add(nameTag);
        tagset.add(dataTag);
        CompoundTag finalTag=new CompoundTag("",tagset);
        return finalTag;
    }

    public PaletteEntry getBlockInChunk(PalettedChunkData data, int x, int y, int z){
        // Indexes are laid out x first, then z, then y: x=1, y=2, z=3 gives 256 + 48 + 2 = 306.
        int index=data.blockIndexes[(x*256)+(z*16)+(y)];
        return data.palette.get(index);
    }

    public PalettedChunkData getDataFromSubChunk(byte[] subchunkBytes){
        PalettedChunkData data=new PalettedChunkData();
        byte subchunkVersion;
        byte storageCount;

        subchunkVersion=subchunkBytes[0];

        // changes how we open it
        if(subchunkVersion==0){
            // Version 0 is reported and data comes back with nothing parsed; gen_new_chunk in
            // WorldUtils leaves its leading byte at 0.
            System.out.println("Chunk in legacy format");
            return data;
        }

        // version 8 keeps the count of storage layers in the second byte
        if(subchunkVersion==1 || subchunkVersion ==8){
            storageCount=subchunkBytes[1];
            // Version 1 has a single layer and no count byte, so byte 1 is its flag, not a count.
            if(subchunkVersion==1){
                storageCount=1;
            }

            for(int i=0;i<storageCount;i++){
                // only first storage layer is supported
                if(i>0){
                    continue;
                }

                ArrayList<PaletteEntry> paletteEntries;
                byte paletteFlag;
                boolean is_netEncoded;
                int bitsPerEntry;
                int entriesPerWord;
                int wordCount;
                int maxEntry;

                // words start after the version byte, and in version 8 also after the storage count byte
                int storageOffset = subchunkVersion==1 ? 2 : 3;

                // The flag is the byte just before the words: byte 1 in version 1, byte 2 in
                // version 8.
                paletteFlag=subchunkBytes[storageOffset-1];

                // 1st bit represents if storage network encoded or not
                is_netEncoded=((paletteFlag&1)==1);

                // remaining bits came from flag and represent count of bits which blocks index take in storage
                bitsPerEntry=((paletteFlag&127)>>1);

                // Entries never straddle words: with 3 bits, 32/3 = 10 entries use 30 bits and the
                // 2 high bits stay unused.
                entriesPerWord=32/bitsPerEntry;
                wordCount=4096/entriesPerWord;

                // if can't be equally divided to words, add additional word for remaining entries
                if(32-(entriesPerWord*bitsPerEntry)>0){
                    // With 3 bits, 4096/10 = 409 words hold only 4090 entries, so a 410th word
                    // carries the last 6; with 4 bits, 8 per word fill 512 words exactly.
                    wordCount+=1;
                }

                // this makes 2^k number
                maxEntry=(int)Math.pow(2,bitsPerEntry);

                byte[] fourBuffer = {0,0,0,0};
                int linkBlockIndex;

                // position of the palette size, right after the words
                if (subchunkVersion==1){
                    // With 4 bits in version 8 the count sits at 512*4 + 3 = 2051, and the palette
                    // compounds start at 2055.
                    linkBlockIndex=(wordCount*4)+2;
                } else {
                    linkBlockIndex = (wordCount * 4) + 3;
                }

                // copy entries count in palette
                System.arraycopy(subchunkBytes, linkBlockIndex, fourBuffer, 0, 4);
                int paletteCount=byteArrayToInt(fourBuffer);

                if(!is_netEncoded) {

                    paletteEntries=new ArrayList<>();

                    // get palette entries
                    try {
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(subchunkBytes);
                        // palette entries start right after the palette size
                        byteArrayInputStream.skip(linkBlockIndex+4);
                        NBTInputStream nis = new NBTInputStream(byteArrayInputStream, false, true);
                        for(int j=0;j<paletteCount;j++){
                            Tag tag=nis.readTag();

                            // Each palette entry is one compound; only its "name" and "val" tags
                            // are kept and any other tags are passed over.
                            CompoundTag compound=(CompoundTag)tag;
                            PaletteEntry paletteEntry=new PaletteEntry();
                            for(Tag founded: compound.getValue()){
                                String tagName=founded.getName();

                                if(tagName.equals("name")){
                                    paletteEntry.id=((StringTag)founded).getValue();
                                }

                                if(tagName.equals("val")){
                                    paletteEntry.data=((ShortTag)founded).getValue().intValue();
                                }
                            }
                            paletteEntries.add(paletteEntry);
                        }

                        // The palette is assigned only after all paletteCount compounds parse. An
                        // exception leaves data.palette as constructed, and block indexes are
                        // still read afterwards.
                        data.palette=paletteEntries;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // read and set blocks
                    try {
                        int[] listBlock=new int[4096];
                        for (int x = 0; x < 16; x++ ) { /* YZX order for storage */
                            for (int z = 0; z < 16; z++ ){
                                for (int y = 0; y < 16; y++ ) {
                                    int blockIndex=(x*256)+(z*16)+(y);
                                    // Example with 4 bits in version 8: blockIndex 19 is entry 3
                                    // of word 2, stored at bytes 11..14, so bits 12..15 are masked
                                    // and shifted down.
                                    int wordIndex = blockIndex / entriesPerWord;
                                    byte[] temp = {0, 0, 0, 0};
                                    System.arraycopy(subchunkBytes, (wordIndex * 4)+storageOffset, temp, 0, 4);
                                    int word = byteArrayToInt(temp);
                                    int entryOffset = blockIndex - (wordIndex * entriesPerWord);
                                    int bitOffset = entryOffset * bitsPerEntry;
                                    int result = (word & ((maxEntry - 1) << bitOffset)) >>> bitOffset;
                                    // An index past the palette prints a message and breaks only
                                    // the y loop, which leaves the rest of that column at 0.
                                    if(result >= paletteCount) {
                                        System.out.println("Error: result > paletteCount");
                                        break;
                                    }
                                    listBlock[blockIndex]=result;
                                }
                            }
                        }
                        // Indexes are stored only when every word read succeeds; otherwise this
                        // method leaves blockIndexes unset.
                        data.blockIndexes=listBlock;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(subchunkVersion==1) {
                    System.out.println("Chunk in network format");
                    return data;
                }
            }
        }

        return data;
    }

    /**
     * Loads the runtimeid_table.json asset as a JSON array and keeps each object that has an "id",
     * pairing its "name" with that id. Any read or parse error is printed, and the entries
     * gathered up to that point are returned.
     */
    public ArrayList<PaletteEntry> parseBlocksId(){
        BufferedReader reader;
        ArrayList<PaletteEntry> blocks=new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("runtimeid_table.json");
            reader = new BufferedReader (new InputStreamReader(is));

            StringBuilder builder=new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                builder.append(line);
            }

            is.close();

            JSONArray jsonArr = new JSONArray(builder.toString());
            for(int i=0;i<jsonArr.length();i++){
                JSONObject json_data = jsonArr.getJSONObject(i);
                if(json_data.has("id")){
                    PaletteEntry entry=new PaletteEntry(json_data.getString("name"), json_data.getInt("id"));
                    blocks.add(entry);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return blocks;
    }

    /**
     * Rebuilds the palette from scratch by setting every block again in x, z, y order, so unused
     * entries are dropped and indexes are renumbered by first use. The index array is shared with
     * the input and rewritten in place. Each slot is read before it is written, so the rebuild is
     * consistent, but afterwards the input's indexes no longer fit its own palette.
     */
    public PalettedChunkData removeUnusedBlocks(PalettedChunkData data){
        ArrayList<PaletteEntry> newEntries=new ArrayList<>();
        PalettedChunkData newData=new PalettedChunkData();
        newData.blockIndexes=data.blockIndexes;
        newData.palette=newEntries;
        for(int x=0;x<16;x++){
            for(int z=0;z<16;z++){
                for(int y=0;y<16;y++){
                    newData = setBlockInChunk(newData, getBlockInChunk(data, x, y, z), x, y, z);
                }
            }
        }
        return newData;
    }

    /**
     * Expects ids and data of equal length, one pair per block in linear order. Each pair is
     * resolved through the runtime id table, so the table-loading constructor must have been used.
     */
    public PalettedChunkData schematicToPalette(byte[] ids, byte[] data) {
        PalettedChunkData paletteData=new PalettedChunkData();
        paletteData.blockIndexes = new int[ids.length];
        for(int i=0;i<ids.length;i++){
            paletteData = setBlockInChunk(paletteData, bytesToPaletteEntry(ids[i],data[i]), i);
        }
        return paletteData;
    }

    /**
     * Finds an entry with the same name and data by linear search, and appends the given object
     * when none exists. Palette order is therefore first-use order, and equal entries are stored
     * once. data.palette and data.blockIndexes must already exist; the layout matches
     * getBlockInChunk.
     */
    public PalettedChunkData setBlockInChunk(PalettedChunkData data, PaletteEntry paletteEntry, int x, int y, int z){
        boolean founded=false;
        int index=0;
        for(int i=0;i<data.palette.size();i++){
            PaletteEntry tmpEntry=data.palette.get(i);
            if(tmpEntry.id.equals(paletteEntry.id) && tmpEntry.data==paletteEntry.data){
                founded=true;
                index=i;
                break;
            }
        }

        // add if not exist
        if(!founded){
            data.palette.add(paletteEntry);
            index=data.palette.size()-1;
        }

        data.blockIndexes[(x*256)+(z*16)+(y)]=index;

        return data;
    }

    /**
     * Same lookup as the coordinate overload, but writes to a raw array position, which lets
     * schematicToPalette fill arrays of any length.
     */
    public PalettedChunkData setBlockInChunk(PalettedChunkData data, PaletteEntry paletteEntry, int blockIndex){
        boolean founded=false;
        int index=0;
        for(int i=0;i<data.palette.size();i++){
            PaletteEntry tmpEntry=data.palette.get(i);
            if(tmpEntry.id.equals(paletteEntry.id) && tmpEntry.data==paletteEntry.data){
                founded=true;
                index=i;
                break;
            }
        }

        // add if not exist
        if(!founded){
            data.palette.add(paletteEntry);
            index=data.palette.size()-1;
        }

        data.blockIndexes[blockIndex]=index;

        return data;
    }

    /**
     * Returns the data of the first table entry whose name matches, cut to its low 8 bits (300
     * becomes 44). An unknown name gives 0, the same result as an entry whose value is 0.
     */
    public byte stringIdToByteId(String id){
        Iterator<PaletteEntry> iterator = blockIds.iterator();
        while(iterator.hasNext()) {
            PaletteEntry entry = iterator.next();
            if(entry.id.equals(id)) {
                return (byte)entry.data;
            }
        }
        return 0;
    }

    public byte[] writeDataToSubchunk(PalettedChunkData data){
        ArrayList<Byte> dataChunk=new ArrayList<>();

        // 1 byte array is data version
        dataChunk.add((byte)8);

        // 1 byte array is count of blocks arrays
        dataChunk.add((byte)1);

        // determine number of bits to store
        int indexCount=data.palette.size();
        byte requiredBits=0;

        // Widths jump from 6 bits to 8 and then to 16: a palette of 5 entries gets 3 bits, and one
        // of 100 gets 8.
        if(indexCount>=0 && indexCount<=1){
            requiredBits=1;
        } else if(indexCount>=2 && indexCount<=3){
            requiredBits=2;
        } else if(indexCount>=4 && indexCount<=7){
            requiredBits=3;
        } else if(indexCount>=8 && indexCount<=15){
            requiredBits=4;
        } else if(indexCount>=16 && indexCount<=31){
            requiredBits=5;
        } else if(indexCount>=32 && indexCount<=63){
            requiredBits=6;
        } else if(indexCount>=64 && indexCount<=255){
            requiredBits=8;
        } else if(indexCount>=255 && indexCount<=65536){
            requiredBits=16;
        }
        // The width goes in bits 1..7 with bit 0 clear, which getDataFromSubChunk reads as a
        // non-network layer; e.g. 4 bits give flag 8.
        dataChunk.add((byte)(requiredBits<<1));

        // number of words in chunk
        int wordSize=32/requiredBits;
        int wordCount=4096/wordSize;
        // Same padding rule as the reader: 3 bits give 409 full words plus one, and that last word
        // holds 6 entries with zeros above them.
        if(32-(wordSize*requiredBits)>0){
            wordCount+=1;
        }

        // this makes 2^k number
        int maxEntry=(int)Math.pow(2,requiredBits);
        int index=0;

        // create words
        for(int w=0; w<wordCount; w++){
            int word=0;
            for(int nibblePartSize=0;nibblePartSize<wordSize;nibblePartSize++){

                // make bit array byte to integer
                if(index<4096) {
                    // Entries fill each word from its low bits upward; the index < 4096 guard
                    // keeps the padded last word from reading past the index array.
                    int value=data.blockIndexes[index] & maxEntry-1;
                    word += value << nibblePartSize*requiredBits;

                    index++;
                }
            }
            byte[] byteArray = intToByteArray(word);
            for(int j=0;j<byteArray.length;j++){
                dataChunk.add(byteArray[j]);
            }
        }

        // The palette count follows the words as four little-endian bytes, at the offset the
        // reader computes.
        byte[] countByteArray = intToByteArray(indexCount);
        for(int j=0;j<countByteArray.length;j++){
            dataChunk.add(countByteArray[j]);
        }

        byte[] bytes = new byte[dataChunk.size()];
        for (int j=0; j<dataChunk.size(); j++) {
            bytes[j] = dataChunk.get(j);
        }

        ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
        try {
            byteOut.write(bytes);
            // Compounds follow the raw header bytes in the same stream, one per palette entry in
            // index order.
            NBTOutputStream nos = new NBTOutputStream(byteOut, false, true);
            for(int i=0;i<indexCount;i++){
                PaletteEntry entry = data.palette.get(i);
                CompoundTag finalTag=createCompound(entry);
                nos.writeTag(finalTag);
            }
            nos.close();
            return byteOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the bytes written so far are returned, which may end partway through the
            // palette.
            return byteOut.toByteArray();
        }
    }

    /**
     * Little-endian inverse of byteArrayToInt: 2051 becomes {0x03, 0x08, 0, 0}.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte)(value),
                (byte)(value >> 8),
                (byte)(value >> 16),
                (byte)(value >> 24)};
    }
}
