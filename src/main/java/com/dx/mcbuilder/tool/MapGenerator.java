/*
 * Turns a 112 by 112 grid of block id bytes into opaque color ints, one per cell, through a fixed
 * switch table. Each result index holds the color for the same input index, so the caller's grid
 * layout carries over, for example into a bitmap of matching size. The class keeps no state: every
 * call allocates a new array. Ids without a case get a fallback color and a console message.
 */
package com.dx.mcbuilder.tool;

import android.graphics.Color;

public class MapGenerator {

    public MapGenerator(){}

    /**
     * map must hold at least 12544 bytes (112 * 112); a shorter array throws
     * ArrayIndexOutOfBoundsException partway through, bytes after index 12543 are ignored, and a
     * null map throws NullPointerException at the first read.
     */
    public int[] generate(final byte[] map){
        // Color.rgb sets alpha to 255, so every entry is fully opaque. Example: air (102, 117,
        // 239) becomes 0xFF6675EF.
        final int[] result = new int[112*112];
        for(int i = 0; i < 112*112; i++){
            // Java bytes are signed, so ids from 128 to 255 arrive as negative values and their
            // cases are written as the id minus 256; an id of 158, for example, reads as -98. Case
            // order has no effect because every label is distinct.
            switch (map[i]){
                case 0:
                    // Air is the zero byte, so a zero-filled map comes out entirely in this color.
                    result[i] = Color.rgb(102, 117, 239); //air
                    break;
                case 115:
                    result[i] = Color.rgb(57, 6, 16);
                    break;
                case 37:
                    result[i] = Color.rgb(128, 129, 2);
                    break;
                case 38:
                    // 38 and 26 share (128, 2, 2), so they look the same on the map.
                    result[i] = Color.rgb(128, 2, 2);
                    break;
                case 39:
                    result[i] = Color.rgb(74, 56, 44);
                    break;
                case 40:
                    // 40 and 100 share (114, 11, 11).
                    result[i] = Color.rgb(114, 11, 11);
                    break;
                case 41:
                    result[i] = Color.rgb(117, 84, 24);
                    break;
                case 42:
                    result[i] = Color.rgb(97, 97, 98);
                    break;
                // Stacked labels share one color, so 43 and 44 can't be told apart in the output;
                // separate cases also repeat colors, such as (61, 61, 62) for 4, 6, 70, 95, 97, 98
                // and 109.
                case 43: case 44: //double slabs
                    result[i] = Color.rgb(101, 102, 102);
                    break;
                case 45:
                    result[i] = Color.rgb(87, 45, 33);
                    break;
                case 46:
                    result[i] = Color.rgb(82, 44, 35);
                    break;
                case 47:
                    result[i] = Color.rgb(96, 78, 51);
                    break;
                case 48:
                    result[i] = Color.rgb(59, 86, 60);
                    break;
                case 49:
                    result[i] = Color.rgb(14, 7, 23);
                    break;
                case 50:
                    result[i] = Color.rgb(252, 252, 149);//torch
                    break;
                case 51:
                    result[i] = Color.rgb(129, 87, 17);
                    break;
                case 52:
                    // Same color as 49, 90, 120 and 122; these five ids look identical on the map.
                    result[i] = Color.rgb(14, 7, 23);
                    break;
                case 53:
                    result[i] = Color.rgb(80, 66, 42);
                    break;
                case 54:
                    result[i] = Color.rgb(102, 62, 21);
                    break;
                case 55:
                    result[i] = Color.rgb(123, 26, 27);
                    break;
                case 56:
                    result[i] = Color.rgb(66, 72, 74); //diamond ore
                    break;
                case 57:
                    result[i] = Color.rgb(23, 85, 79);//diamond block
                    break;
                case 58:
                    result[i] = Color.rgb(58, 46, 30);//crafting table
                    break;
                case 59://wheat
                    // 59 and 83 share (74, 98, 2).
                    result[i] = Color.rgb(74, 98, 2);
                    break;
                case 60://soil
                    result[i] = Color.rgb(49, 30, 17);
                    break;
                case 61: case 62://furnace
                    result[i] = Color.rgb(49, 49, 50);
                    break;
                case 63:// sign stand
                    result[i] =Color.rgb(57, 47, 29);
                    break;
                case 64://wood door
                    result[i] = Color.rgb(69, 56, 35);
                    break;
                case 65://ladder
                    // Repeats the wood door color of 64; 68 below uses it too.
                    result[i] = Color.rgb(69, 56, 35);
                    break;
                case 66://rails
                    result[i] = Color.rgb(76, 68, 53);
                    break;
                case 67://stone stairs
                    result[i] = Color.rgb(59, 59, 60);
                    break;
                case 68:// wall sign
                    result[i] =Color.rgb(69, 56, 35);
                    break;
                case 69:
                    result[i] = Color.rgb(63, 50, 33);// lever
                    break;
                case 70:// stone pressure plates
                    result[i] = Color.rgb(61, 61, 62);
                    break;
                case 71:
                    result[i] = Color.rgb(96, 97, 97); //iron
                    break;
                case 72:// wood pressure plate
                    // 72 shares this color with 85 and 107.
                    result[i] = Color.rgb(80, 65, 41);
                    break;
                case 73: case 74:
                    result[i] = Color.rgb(67, 55, 56);//redstone ore
                    break;
                case 75: case 76:
                    result[i] = Color.rgb(104, 0, 0);
                    break;
                case 78:
                    result[i] = Color.rgb(128, 129, 129);//snow
                    break;
                case 79:
                    result[i] = Color.rgb(43, 58, 84); //ice
                    break;
                case 80:
                    result[i] = Color.rgb(126, 127, 127); //snow block
                    break;
                case 81:
                    result[i] = Color.rgb(13, 61, 14); //cactus
                    break;
                case 82:
                    result[i] = Color.rgb(77, 80, 87);
                    break;
                case 83: // SugarCane
                    result[i] = Color.rgb(74, 98, 2);
                    break;
                case 86: case 91:
                    result[i] = Color.rgb(115, 74, 16);
                    break;
                case 89:
                    result[i] = Color.rgb(126, 108, 81);
                    break;
                case 92:
                    result[i] = Color.rgb(118, 118, 119);
                    break;
                case 97:
                    result[i] = Color.rgb(61, 61, 62);// stone monster egg
                    break;
                case 98:
                    result[i] = Color.rgb(61, 61, 62);// stone bricks
                    break;
                case 101:
                    result[i] = Color.rgb(39, 39, 41);//iron bars
                    break;
                case 102:
                    // Repeats the color of 78.
                    result[i] = Color.rgb(128, 129, 129);
                    break;
                case 103:
                    result[i] = Color.rgb(97, 94, 22);//melon
                    break;
                case 104: case 105:
                    result[i] = Color.rgb(96, 94, 22);//stem
                    break;
                case 106:
                    result[i] = Color.rgb(59, 89, 37);//vine
                    break;
                case 108:
                    result[i] = Color.rgb(87, 45, 33);// brick stairs
                    break;
                case 109:
                    result[i] = Color.rgb(61, 61, 62);
                    break;
                case 110:
                    result[i] = Color.rgb(72, 59, 62);//mycelium
                    break;
                case 111:
                    // Same color as id 2.
                    result[i] = Color.rgb(60, 90, 38);// lilypad
                    break;
                case 112: case 113: case 114:// nether brick
                    result[i] = Color.rgb(28, 14, 17);
                    break;
                case 116:
                    result[i] = Color.rgb(45, 13, 13);//enchanting table
                    break;
                case 117:
                    result[i] = Color.rgb(95, 83, 43);//brewing stand
                    break;
                case 119:
                    // Repeats the color of 117.
                    result[i] = Color.rgb(95, 83, 43);
                    break;
                case 120:
                    result[i] = Color.rgb(14, 7, 23); //endframe
                    break;
                case 121:
                    result[i] = Color.rgb(119, 126, 94);//end stone
                    break;
                case 122:
                    result[i] = Color.rgb(14, 7, 23);
                    break;
                case 123: case 124:
                    result[i] = Color.rgb(80, 53, 29); //redstone lamp
                    break;
                // -98 and the separate cases 5 and 53 all map to (80, 66, 42).
                case -98:
                    result[i] = Color.rgb(80, 66, 42);
                    break;
                // Labels on one case need not be near each other numerically: 27 shares this color
                // with 126.
                case 126: case 27:
                    result[i] = Color.rgb(61, 27, 16);
                    break;
                // -95 and -94 reuse the colors of 18 and 17.
                case -95:
                    result[i] = Color.rgb(38, 67, 35);
                    break;
                case -94:
                    result[i] = Color.rgb(52, 43, 27);
                    break;
                case 35: //wool
                    result[i] = Color.rgb(112, 113, 113);
                    break;
                case 30:
                    result[i] = Color.rgb(129, 130, 130); //cobweb
                    break;
                case 31:
                    result[i] = Color.rgb(53, 79, 28);
                    break;
                case 32:
                    result[i] = Color.rgb(75, 51, 22);// dead bush
                    break;
                case 88:
                    result[i] = Color.rgb(54, 43, 36);//soul sand
                    break;
                case 20: //glass
                    result[i] = Color.rgb(122, 133, 237);
                    break;
                case 85: case 107:
                    result[i] = Color.rgb(80, 65, 41);//fence gate
                    break;
                // -81 uses the same color as 37.
                case -81:
                    result[i] = Color.rgb(128, 129, 2);
                    break;
                case 95:
                    result[i] = Color.rgb(61, 61, 62);
                    break;
                case 87: // netherrack
                    result[i] = Color.rgb(53, 6, 6);
                    break;
                case 90:
                    result[i] = Color.rgb(14, 7, 23);// portal
                    break;
                case 17:
                    result[i] = Color.rgb(52, 43, 27);
                    break;
                case 18:
                    result[i] = Color.rgb(38, 67, 35);
                    break;
                case 10:
                    result[i] = Color.rgb(128, 46, 1);
                    break;
                case 11:
                    result[i] = Color.rgb(128, 46, 1);
                    break;
                case 19:
                    result[i] = Color.rgb(98, 99, 30);
                    break;
                // Labels in descending order work the same as ascending ones; 24 and 12 both give
                // (110, 107, 82).
                case 24: case 12:
                    result[i] = Color.rgb(110, 107, 82);
                    break;
                case 13:
                    result[i] = Color.rgb(70, 64, 65);
                    break;
                case 14:
                    result[i] = Color.rgb(73, 72, 65);
                    break;
                case 15:
                    result[i] = Color.rgb(70, 67, 66);
                    break;
                case 3:
                    result[i] = Color.rgb(69, 49, 36);
                    break;
                case 1:
                    result[i] = Color.rgb(59, 59, 60);
                    break;
                case 4:
                    result[i] = Color.rgb(61, 61, 62);
                    break;
                case 2:
                    result[i] = Color.rgb(60, 90, 38);
                    break;
                // 8 and 9 share one color.
                case 9: case 8:
                    result[i] = Color.rgb(20, 47, 129);
                    break;
                case 26:
                    result[i] = Color.rgb(128, 2, 2);
                    break;
                case 96:
                    result[i] = Color.rgb(72, 54, 27);
                    break;
                case 5:
                    result[i] = Color.rgb(80, 66, 42);
                    break;
                case 21:
                    result[i] = Color.rgb(14, 37, 83);
                    break;
                case 100:
                    result[i] = Color.rgb(114, 11, 11);
                    break;
                case 28:
                    result[i] = Color.rgb(101, 96, 96);
                    break;
                case 16:    //coal
                    result[i] = Color.rgb(59, 59, 60);
                    break;
                case 25:
                    result[i] = Color.rgb(58, 46, 30);
                    break;
                // 77 differs from the frequent (61, 61, 62) only by one in blue, so on screen it
                // is practically the same.
                case 77:
                    result[i] = Color.rgb(61, 61, 61);
                    break;
                case 6:
                    result[i] = Color.rgb(61, 61, 62);
                    break;
                case 99://Mushrooms
                    result[i] = Color.rgb(74, 56, 44);
                    break;
                case 22:
                    result[i] = Color.rgb(19, 39, 110);
                    break;
                case 118:
                    result[i] = Color.rgb(40, 40, 41);
                    break;
                case 7:
                    result[i] = Color.rgb(43, 44, 44);
                    break;
                // Reached for every id without a case: among non-negative ids these are 23, 29,
                // 33, 34, 36, 84, 93, 94, 125 and 127, plus every negative byte except -98, -95,
                // -94 and -81. The fallback (59, 59, 60) equals the colors for 1, 16 and 67, so an
                // unknown cell looks like those; only the console line marks it.
                default:
                    result[i] = Color.rgb(59, 59, 60);
                    // Printed once per unknown cell, not once per id, so a grid filled with one
                    // unknown id writes 12544 lines.
                    System.out.println("ID ERR: " + map[i]);

                    break;
            }
        }
        // The caller gets the only reference to the new array; nothing in this class keeps it.
        return result;
    }
}
