/*
 * Groups the settings for a real-time inventory: protocol, pause and filter times, and Q and
 * session values, plus an optional TID read and an optional Select filter. Each constructor sets
 * isTID and isFiletr to match the optional parts it takes, and leaves unused fields at zero or
 * null. The fields are package-private and have no setters, so package code reads them or uses the
 * getters. No constructor sets readMode, so it stays 0 unless package code assigns it.
 */
package com.lorratec;

public class RealTimeParam {
    int readMode;
    int protocol;
    int ReadPauseTime;
    int FilterTime;
    int q;
    int session;
    boolean  isTID ;
    boolean  isFiletr ;
    int adrTID;
    int lenTID;
    Gen2.Select filter; //过滤条件

    /**
     * All fields stay 0, false or null, so neither TID reading nor filtering is enabled.
     */
    public RealTimeParam(){};
    //软件 盘点命令 + 指定停留时间 。

    public RealTimeParam( int protocol1, int ReadPauseTime1,int FilterTime1,
                         int q1,int session1){
        this.protocol = protocol1;
        this.ReadPauseTime = ReadPauseTime1;
        this.FilterTime  = FilterTime1;
        this.q = q1;
        this.session = session1;
        isTID = false;
        isFiletr = false;
    }

    /**
     * isTID comes from the caller here, while filtering stays off and filter stays null.
     */
    public RealTimeParam( int protocol1, int ReadPauseTime1,int FilterTime1,
                          int q1,int session1,boolean is_TID1,int adr_TID,int len_TID){
        this.protocol = protocol1;
        this.ReadPauseTime = ReadPauseTime1;
        this.FilterTime = FilterTime1;
        this.q = q1;
        this.session = session1;
        isTID = is_TID1;
        this.adrTID = adr_TID;
        this.lenTID = len_TID;
        isFiletr = false;
    }

    /**
     * adrTID and lenTID stay 0 because isTID is forced false.
     */
    public RealTimeParam( int protocol1, int ReadPauseTime1,int FilterTime1,
                          int q1,int session1,boolean isFiletr1,Gen2.Select filter1){
        this.protocol = protocol1;
        this.ReadPauseTime = ReadPauseTime1;
        this.FilterTime = FilterTime1;
        this.q = q1;
        this.session = session1;
        isTID = false;
        this.isFiletr= isFiletr1;
        this.filter = filter1;
    }

    /**
     * Both flags are taken as given, so a caller can turn on TID reading and filtering together.
     */
    public RealTimeParam( int protocol1, int ReadPauseTime1,int FilterTime1,
                          int q1,int session1,boolean is_TID1,int adr_TID,int len_TID,
                          boolean isFiletr1,Gen2.Select filter1){
        this.protocol = protocol1;
        this.ReadPauseTime = ReadPauseTime1;
        this.FilterTime =FilterTime1;
        this.q = q1;
        this.session = session1;
        this.isTID = is_TID1;
        this.adrTID = adr_TID;
        this.lenTID = len_TID;
        this.isFiletr = isFiletr1;
        this.filter = filter1;

    }

    /**
     * Returns null unless one of the two filter constructors received a non-null Select.
     */
    public Gen2.Select getFilter(){ return filter; }
    public int getReadMode(){
        return readMode;
    }
    public int getProtocol(){ return protocol; }
    public int getReadPauseTime(){ return ReadPauseTime;}
    public int getFilterTime(){
        return FilterTime ;
    }
    public int getQ(){
        return q ;
    }
    public int getSession(){
        return session;
    }

    /**
     * Stays 0 unless one of the TID constructors was used.
     */
    public int getAdrTid(){
        return adrTID;
    }

    public int getLenTid(){
        return lenTID;
    }

}
