/*
 * Holds reader status values that package code fills in directly, since the fields are
 * package-private and have no setters. Most getters return a field unchanged; the two region
 * getters decode the frequency band region from the top two bits (mask 0xc0) of both maxFre and
 * minFre. The two region getters use the same branch table, so a change to one must be made in the
 * other.
 */
package com.lorratec;

public class ReaderInfo {
    int     versionH;
    int     versionL;
    int     reserved;
    int     reserved_a;
    int     power;
    int     scntm;
    int     checkAnt;
    int     ant;
    int     maxFre;
    int     minFre;
    int     type;
    int     tr_type;

    public int getVersionH(){return this.versionH;}
    public int getVersionL(){return this.versionL;}
    public   int getPower(){return this.power;}
    public int getScanTime(){return this.scntm;}
    public int getCheckAnt(){return this.checkAnt;}
    public int getAnt(){return this.ant;}
    public int getmaxFre(){return this.maxFre;}
    public int getminFre(){return this.minFre;}
    /**
     * Returns a region number from the top two bits of maxFre and minFre. For example, maxFre 0x45
     * masks to 0x40 and minFre 0x8A masks to 0x80, so the result is 5; lower bits never affect the
     * result.
     */
    public int getCurrentRegion(){
        if((maxFre & 0xc0) == 0x00)
        {
            // Both sides are cast to byte, so 0x80 and 0xc0 compare as the same negative byte
            // values and still match.
            if((byte)(minFre & 0xc0) == (byte)0x80) return 2;
            else if((byte)(minFre & 0xc0) == (byte)0xc0) return 3;
            else if((byte)(minFre & 0xc0) == (byte)0x40) return 1;

        }else if(0x40 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0) == (byte)0x80) return 5;
            else if((byte)(minFre & 0xc0) == (byte)0xc0) return 6;
            else if((byte)(minFre & 0xc0) == (byte)0x00) return 4;


        }
        else if(0x80 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0)  == (byte)0x80) return 10;
            else if((byte)(minFre & 0xc0) == (byte)0x00) return 7;
            else if((byte)(minFre & 0xc0) == (byte)0x40) return 8;

        }
        else if(0xc0 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0)  == (byte)0x00) return 9;
        }
          // Any pairing not listed, such as maxFre bits 0xc0 with minFre bits 0x40, falls through
          // to 0.
          return 0;
    }

    /**
     * Uses the same pairings as getCurrentRegion, so 5 matches "UKraine" and 9 matches "US 3".
     */
    public String getCurrentRegionString(){
        if((maxFre & 0xc0) == 0x00)
        {
            if((byte)(minFre & 0xc0) == (byte)0x80) return "US";
            else if((byte)(minFre & 0xc0) == (byte)0xc0) return "Korean";
            else if((byte)(minFre & 0xc0) == (byte)0x40) return "China 2";

        }else if(0x40 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0) == (byte)0x80) return "UKraine";
            else if((byte)(minFre & 0xc0) == (byte)0xc0) return "Peru";
            else if((byte)(minFre & 0xc0) == (byte)0x00) return "EU";


        }
        else if(0x80 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0)  == (byte)0x80) return "Taiwan";
            else if((byte)(minFre & 0xc0) == (byte)0x00) return "China 1";
            else if((byte)(minFre & 0xc0) == (byte)0x40) return "EU3";

        }
        else if(0xc0 == (maxFre & 0xc0)){
            if((byte)(minFre & 0xc0)  == (byte)0x00) return "US 3";
        }
        // Unlisted pairings give null rather than a default name, so callers must check for null.
        return null;
    }

}
