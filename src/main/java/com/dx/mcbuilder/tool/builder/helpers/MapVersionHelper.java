/*
 * Reads a world's level.dat and turns its lastOpenedWithVersion list into one number.
 * getWorldVersion resets versionCode to its starting digits on each call, so repeated calls on one
 * instance don't pile up digits, and it returns 0 when the file can't be read or parsed.
 */
package com.dx.mcbuilder.tool.builder.helpers;

import java.io.IOException;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

public class MapVersionHelper {
	private String versionCode;
	public MapVersionHelper(){
		this.versionCode = "87";
	}
	public long getWorldVersion(String world){
		this.versionCode = "87";
		// Drops the last three characters of world and looks for level.dat in what remains.
		world = world.substring(0,world.length()-3);
		try(java.io.FileInputStream fis = new java.io.FileInputStream(new java.io.File(world+"level.dat"))){
			java.io.BufferedInputStream bis = new java.io.BufferedInputStream(fis);
			// The first eight bytes come before the root compound and are skipped so the NBT
			// reader starts on it.
			bis.skip(8);
			NBTInputStream nbit = new NBTInputStream(bis,false,true);
			CompoundTag ct = (CompoundTag) nbit.readTag();
			nbit.close();
            fis.close();
	        java.util.Iterator<Tag> it = ct.getValue().iterator();
			try{
				while(it.hasNext()){
					Tag t = it.next();
					String tagname = t.getName();
					if(tagname.equals("lastOpenedWithVersion")){
						boolean first=true;
						System.out.println("CLASS:"+t.getClass());
						java.util.Iterator<org.spout.nbt.IntTag> it3 = ((ListTag)t).getValue().iterator();
						// every part after the first is padded to two digits
						while(it3.hasNext()){
							// For parts 1, 2, 5 the code grows from 87 by 1, 02 and 05, giving
							// 8710205.
							int a = it3.next().getValue();
							if(a<10 && !first){
								this.versionCode=this.versionCode+"0"+a;
							}else{
								this.versionCode=this.versionCode+a;
								first=false;
							}
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			bis.close();
            return Long.parseLong(this.versionCode);
		}catch(IOException e){
			e.printStackTrace();
			return 0;
		}
	}
}
