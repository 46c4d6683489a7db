/*
 * Reads and rewrites a numeric storage-location setting kept on the 16th line, formatted
 * "name:code", of an options.txt file under the external storage directory. Storage maps codes 0,
 * 1 and 2 to enum constants. Both methods read the whole file, then write it back in full.
 * get_location falls back to UNDEFINED on any exception, and set_location reports failure by
 * returning false.
 */
package com.dx.mcbuilder.tool;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public class StorageLocation {
    /**
     * Each constant carries the code written to the file; fromCode is the inverse of getValue.
     */
    public enum Storage{
        APPLICATION(2), EXTERNAL(1), UNDEFINED(0);
        private final int value;
        Storage(int value) {
            this.value = value;
        }
        /**
         * Any code other than 0, 1 or 2 gives null, so get_location can return null.
         */
        public static Storage fromCode(int code) {
            switch (code) {
                case 0: return Storage.UNDEFINED;
                case 1: return Storage.EXTERNAL;
                case 2: return Storage.APPLICATION;
            }
            return null;
        }
        public int getValue() {
            return value;
        }
    }
    public Storage get_location(){
        Storage location = Storage.UNDEFINED;
        BufferedReader reader = null;
        try {
            String root = String.valueOf(Environment.getExternalStorageDirectory());
            File myFile = new File(root + "/games/com.mojang/minecraftpe/options.txt");
            reader = new BufferedReader(new FileReader(myFile));
            StringBuffer outputBuffer = new StringBuffer();
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                if(number == 16)
                    location = Storage.fromCode(Integer.valueOf(line.split(":")[1]));
                outputBuffer.append(line);
                outputBuffer.append('\n');
            }
            String text = outputBuffer.toString();
            reader.close();
            // The file is rewritten only after the reader is closed, with every line ending in
            // '\n', including the last, in the platform default charset.
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(text.getBytes());
            fos.close();
        }
        catch (Exception e) {
            System.out.println("Problem reading file.");
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        return location;
    }
    public boolean set_location(Storage location){
        boolean out = false;
        try {
            String root = String.valueOf(Environment.getExternalStorageDirectory());
            File myFile = new File(root + "/games/com.mojang/minecraftpe/options.txt");
            BufferedReader reader = new BufferedReader(new FileReader(myFile));
            StringBuffer outputBuffer = new StringBuffer();
            String line;
            int number = 0;
            while ((line = reader.readLine()) != null) {
                number++;
                if(number == 16){
                    String[] split = line.split(":");
                    line = split[0] + ":" + location.getValue();
                }
                outputBuffer.append(line);
                outputBuffer.append('\n');
            }
            String text = outputBuffer.toString();
            reader.close();
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(text.getBytes());
            fos.close();
            // Set only after the whole file has been written back.
            out = true;
        }
        catch (Exception e) {
            System.out.println("Problem reading file.");
        }
        return out;
    }
}
