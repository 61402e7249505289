package com.lorratec;

/**
 * Definition of Gen2 protocol specific options.
 */
public class Gen2 {

    /**
     * Lock targets for a Gen2 lock operation. rep is the numeric code for each bank, 0 to 4 in
     * declaration order.
     */
    public enum LockBank {
        KILL_LOCK(0),
        ACCESS_LOCK(1),
        EPC_LOCK(2),
        TID_LOCK(3),
        USER_LOCK(4);

        int rep;

        LockBank(int rep) {
            this.rep = rep;
        }

        /**
         * Maps a rep code back to its constant. Only 0 to 4 are accepted; any other value,
         * negative ones included, throws IllegalArgumentException and never returns null.
         */
        public static LockBank getBank(int rep) {
            switch (rep) {
                case 0x00:
                    return KILL_LOCK;
                case 0x01:
                    return ACCESS_LOCK;
                case 0x02:
                    return EPC_LOCK;
                case 0x03:
                    return TID_LOCK;
                case 0x04:
                    return USER_LOCK;
                default:
                    throw new IllegalArgumentException("Invalid Gen2 bank");
            }
        }
    };


    /**
     * Gen2 memory banks. rep runs 0 to 3 in declaration order and is the number used by Select and
     * by the read and write operations.
     */
    public enum Bank {
        RESERVED(0),
        EPC(1),
        TID(2),
        USER(3);

        int rep;

        Bank(int rep) {
            this.rep = rep;
        }

        /**
         * Follows the same rule as LockBank.getBank: 0 to 3 map to a bank and any other value
         * throws.
         */
        public static Bank getBank(int rep) {
            switch(rep) {
                case 0x00:
                    return RESERVED;
                case 0x01:
                    return EPC;
                case 0x02:
                    return TID;
                case 0x03:

                    return USER;
                default: throw new IllegalArgumentException("Invalid Gen2 bank");
            }
        }
    }

    /**
     * Select filter that compares a bit mask against one memory bank, starting at maskAdr and
     * running maskLen bits.
     */
    public static class Select implements TagFilter
    {
        /** Memory bank to filter on; may not be {@code RESERVED} */
        public Bank bank;

        /** Mask data offset from selected bank (ignored if length is 0) */
        public int maskAdr;

        /** Mask data length in bits (0 means no masking, 1 means mask on CRC) */
        public int maskLen;

        /** The mask data to use.  May be null. */
        public byte[] MaskData;

        /**
         * Construct a {@link Gen2}.Select filter
         * @param bank The memory bank to match on.  NOTE: {@link RESERVED} is illegal!
         * @param bitAddress The bit address in the bank where the mask should start
         * @param maskBitLength The length (in bits) of the mask.  If 0, all tags
         * match.  If 1, match only tags that backscattered A CRC5.
         * @param mask The value to search for.  This array must
         * have at least ceil(maskBitLength / 8.0) entries.
         */
        public Select(Bank bank, int bitAddress, int maskBitLength, byte[] mask) {
            // The bank is checked before any field is set, so a rejected call never leaves a
            // half-built filter.
            if (bank == Bank.RESERVED)
                throw new IllegalArgumentException("Gen2 Select may not operate on reserved memory bank");
            this.bank = bank;
            this.maskAdr = bitAddress;
            this.maskLen = maskBitLength;
            // The mask is cloned, so later changes to the caller's array do not alter this filter.
            // A null mask stays null.
            this.MaskData = (null == mask) ? null : mask.clone();
        }

        public boolean matches(TagData tag) {
            return false;
        }
    }

    /**
     * Inventory settings. Each constructor fills only the fields for its own mode; the rest keep
     * Java defaults of 0 or false.
     */
    public static class InventryValue
    {
       public boolean isTID;
       public boolean isTarget;
       public int     adrTID;
       public int     lenTID;
       public int     target;
       public int     ant;
       public int     scanTime;
       public int     q;
       public int     session;

       public  InventryValue(boolean is_tid,int adr_tid,int len_tid,
                             boolean is_Target,int target1,int ant1,int scantime,
                             int q1,int session1){
           isTID = is_tid;
           adrTID = adr_tid;
           lenTID = len_tid;
           isTarget = is_Target;
           target = target1;
           ant = ant1;
           scanTime = scantime;
           q = q1;
           session = session1;
       }

       /**
        * Plain inventory, so the TID, target, antenna and scan time fields all stay 0.
        */
       public InventryValue(int q1,int session1){
           isTID    = false;
           isTarget = false;
           q = q1;
           session = session1;
       }

        public InventryValue(boolean is_tid,int adr_tid,int len_tid,
                             int q1,int session1){
            // The is_tid argument is ignored: this form always sets isTID true and isTarget false.
            isTID = true;
            adrTID = adr_tid;
            lenTID = len_tid;
            isTarget = false;
            q = q1;
            session = session1;
        }

        public InventryValue(boolean is_Target,int target1,int ant1,int scantime,
                             int q1,int session1){
            // The is_Target argument is ignored: this form always sets isTarget true, and adrTID
            // and lenTID stay 0.
            isTID = false;
            isTarget = true;
            target = target1;
            ant = ant1;
            scanTime = scantime;
            q = q1;
            session = session1;
        }
    };

    /**
     * This class is not static, so an instance can only be made through an enclosing Gen2 object,
     * as in gen2.new EmbedTagOp(...).
     */
    public class EmbedTagOp{
        public int q;
        public int session;
        public Bank bank;
        public int ReadAdr; //读地址
        public int ReadLen;
        public int PassWord;
        public Boolean isTarget;
        public int Target;
        public int ant;
        public int ScanTime;

        public EmbedTagOp( int q0, int session0,Bank bank0,int readAdr,int Readlen,int Password){
            q = q0;
            session = session0;
            bank = bank0;
            ReadAdr = readAdr;
            ReadLen = Readlen;
            PassWord = Password;
            // The short form always sets isTarget false. Target, ant and ScanTime stay 0.
            isTarget = false;
        }

        public EmbedTagOp( int q0, int session0,Bank bank0,int readAdr,int Readlen,int Password,Boolean isBestTarget,int target,int ant0,int Scantime){
            q = q0;
            session = session0;
            bank =  bank0;
            ReadAdr = readAdr;
            ReadLen = Readlen;
            PassWord = Password;
            // isTarget is a boxed Boolean, so a null argument is stored as null.
            isTarget = isBestTarget;
            Target = target;
            ant = ant0;
            ScanTime = Scantime;
        }
    }

    /**
     * Addresses and counts are in 16-bit words, not bytes. For example, wordAddress 2 with
     * wordCount 6 covers bytes 4 to 15 of the bank. No range checks are made here.
     */
    public static class ReadData extends TagOp
    {
        /** Memory bank to read from */
        public Bank bank;

        /* Location (word address offset) in {@code bank} to start reading from */
        public int wordPtr;

        /* Number of words to read */
        public int len;

        /**
         * Construct a Gen2Read operation
         *
         * @param bank Memory bank to read from
         * @param wordAddress The word address of the start of the data to be read
         * @param wordCount Number of 16-bit words to read
         */
        public ReadData(Bank bank, int wordAddress, int wordCount)
        {
            this.bank = bank;
            this.wordPtr = wordAddress;
            this.len = wordCount;
        }

    }
    /**
     * Write operation on Gen2 tag memory.
     */
    public static class WriteData extends TagOp
    {
        /** Memory bank to write to */
        public Bank bank;

        /** Location (word address offset) in {@code bank} to start writing */
        public int WordPtr;

        /** data to write to the tag's memory */
        public byte[] data;

        /** Number of words to write */
        public int WordLen;

        /** 32-bit access password (0 means no access password) */
        public int accessPassword;

        /**
         * Construct a Gen2Write opeation
         * @param bank Memory bank to write to
         * @param wordAddress The word address of the first word to write to
         * @param wordLen Number of words to write
         * @param data Byte array of the values to put into the tag's memory
         * @param accessPassword 32-bit access password to unlock tag, or 0 for
         * no access password
         */
        public WriteData(Bank bank,int wordAddress, int wordLen,byte[] data,
                            int accessPassword)
        {
            this.bank = bank;
            this.WordPtr   = wordAddress;
            this.WordLen = wordLen;
            // Unlike the Select mask, this array is stored without copying, so later changes by
            // the caller show through.
            this.data = data;
            this.accessPassword = accessPassword;
        }

        public WriteData(int wordLen,byte[] data,
                         int accessPassword)
        {

            // This form leaves bank null and WordPtr 0.
            this.WordLen = wordLen;
            this.data = data;
            this.accessPassword = accessPassword;
        }
    }

    public static class BlockErase {
        public Bank bank;
        public int wordPtr;
        public int len;
        public int accessPassword;

        /**
         * Values are stored as given; nothing is checked.
         */
        public BlockErase(Bank bank1, int wordPtr1, int len1, int accessPassword1) {
            bank = bank1;
            wordPtr = wordPtr1;
            len = len1;
            accessPassword = accessPassword1;
        }
    }
}
