/*
 * Converts block ids and data values from one block numbering to another, one byte at a time; ids
 * are Java signed bytes, so values above 127 appear as negatives. convertBlockId remaps listed ids
 * explicitly and then keeps or zeroes the rest by range. convertDataId takes a block id and its
 * data value and reorders or clears the data for certain block types, mostly by swapping direction
 * values.
 */
package com.dx.mcbuilder.tool.builder.helpers;

public class BuilderIdConversionHelper {

    /**
     * Ids that the default branch turns into 0.
     */
    int[] dis_blocks = {36,84,130,-126,137,-119,166,-90,-26};
    // Remaps a block ID; listed or unsupported IDs become 0
    public byte convertBlockId(byte id) {
        // Ids handled by an explicit case return their mapped value directly, without the list and
        // range checks of the default branch.
        switch (id){
            case -96:
                id = 102;
                break;
            case -98:
                id = 125;
                break;
            case -58:
                id = -48;
                break;
            // Five ids collapse into 85; convertDataId clears the data of these same ids.
            case -68:
            case -67:
            case -66:
            case -65:
            case -64:
                id=85;
                break;
            case -11:
                id=-37;
                break;
            case -12:
                id=-27;
                break;
            case -13:
                id=-28;
                break;
            case -14:
                id=-29;
                break;
            case -15:
                id=-30;
                break;
            case -16:
                id=-31;
                break;
            case -17:
                id=-32;
                break;
            case -18:
                id=-33;
                break;
            case -19:
                id=-34;
                break;
            case -20:
                id=-35;
                break;
            case -21:
                id=-36;
                break;
            case -10:
                id=-25;
                break;
            case -9:
                id=-24;
                break;
            case -8:
                id=-23;
                break;
            case -7:
                id=-22;
                break;
            case -6:
                id=-21;
                break;
            case -5:
                id=-20;
                break;
            case -4:
                id=-19;
                break;
            case 19:
                id=-86;
                break;
            case 95:
            case -118:
                id=20;
                break;
            case 125:
                id=-99;
                break;
            case 126:
                id=-98;
                break;
            default:
                // The list check runs first, and a zeroed id then passes the range test as 0.
                // Otherwise an id is kept only if it is non-negative, below -69, exactly -48, or
                // within -36..-19: e.g. -100 and -30 are kept, while -50 becomes 0.
                for (int i = 0;i<dis_blocks.length;i++){ if(id == dis_blocks[i]) {id=0; break;} }
                if(id < -69 || id >= 0 || id == -48 || (id >= -36 && id <= -19)) break;
                else id = 0;
                break;

        }
        return id;
    }
    // Remaps a block's data value (mostly its orientation) for the given block ID
    public byte convertDataId(byte idb,byte idd) {
        // Ids with no case return the data value unchanged.
        switch(idb){
            case -89:
            case 96:
                // Values 0-3 and 12-15 reverse within their group of four (1 gives 2, 13 gives
                // 14), values 4-11 become 15 minus the value (5 gives 10), and values outside 0-15
                // are unchanged.
                switch (idd){

                    case 0:idd=3;break;
                    case 1:idd=2;break;
                    case 2:idd=1;break;
                    case 3:idd=0;break;
                    case 4:idd=11;break;
                    case 5:idd=10;break;
                    case 6:idd=9;break;
                    case 7:idd=8;break;
                    case 8:idd=7;break;
                    case 9:idd=6;break;
                    case 10:idd=5;break;
                    case 11:idd=4;break;
                    case 12:idd=15;break;
                    case 13:idd=14;break;
                    case 14:idd=13;break;
                    case 15:idd=12;break;
                }break;
            case 33:
            case 34:
                // Subtracting 8 once drops the top flag from values 8-15 before the swap, so 10
                // becomes 2 and then 3.
                if(idd>=8) idd-=8;
                switch (idd){
                    case 2:idd=3;break;
                    case 3:idd=2;break;
                    case 4:idd=5;break;
                    case 5:idd=4;break;
                }break;
            case 43:
                // Id 43 swaps only 6 and 7; id 44 below also swaps 14 and 15.
                switch (idd){

                    case 7:idd=6;break;
                    case 6:idd=7;break;
                }break;
            case 44:
                switch (idd){

                    case 7:idd=6;break;
                    case 6:idd=7;break;
                    case 14:idd=15;break;
                    case 15:idd=14;break;
                }break;
            case -68:
            case -67:
            case -66:
            case -65:
            case -64:
            case 0:
                // These ids lose their data value entirely.
                idd = 0;break;
            case -113:
            case 77:
                // Values 1-5 become 6 minus the value, so 1 and 5 swap, 2 and 4 swap, and 3 stays;
                // 0 and other values are unchanged.
                switch (idd){
                    case 1:idd=5;break;
                    case 2:idd=4;break;
                    case 3:idd=3;break;
                    case 4:idd=2;break;
                    case 5:idd=1;break;
                }break;
            case 29: {
                // Same as ids 33 and 34: values 8-15 lose 8, then 2 and 3 swap and 4 and 5 swap.
                if (idd >= 8) idd -= 8;
                switch (idd){
                    case 3:idd=2;break;
                    case 2:idd=3;break;
                    case 5:idd=4;break;
                    case 4:idd=5;break;
                }
                break;
            }
        }
        return idd;
    }
}
