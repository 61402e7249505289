// Stand-in for the handheld UHF reader device (RFIDWithUHF): reads the tags the host puts in its field (FIELD).
package com.rscja.deviceapi;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RFIDWithUHF {

    /** A tag in the reader's field: EPC, TID and user memory as hex. */
    public static class Tag {
        public final String epc;
        public final String tid;
        public final String user;

        public Tag(String epc, String tid, String user) {
            this.epc = epc;
            this.tid = tid == null ? "" : tid;
            this.user = user == null ? "" : user;
        }
    }

    /** The tags in the field, put there by the host (a test or the start's console). */
    public static final List<Tag> FIELD = new CopyOnWriteArrayList<>();

    public static void putTags(String... epcs) {
        for (String epc : epcs) {
            FIELD.add(new Tag(epc, null, null));
        }
    }

    private static RFIDWithUHF instance;

    private boolean open;
    private int power = 30;
    private boolean epcTidUser;
    private int userAddr;
    private int userLen;
    private boolean inventory;
    private final Set<String> readInRound = new HashSet<>();

    public static synchronized RFIDWithUHF getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHF();
        }
        return instance;
    }

    public synchronized boolean init() {
        open = true;
        return true;
    }

    public synchronized boolean free() {
        inventory = false;
        open = false;
        return true;
    }

    public synchronized boolean setPower(int power) {
        if (!open || power < 1 || power > 30) {
            return false;
        }
        this.power = power;
        return true;
    }

    public synchronized int getPower() {
        return open ? power : -1;
    }

    /** Single reads then give TID and userLen words of user memory from word userAddr. */
    public synchronized boolean setEPCTIDUserMode(boolean enable, int userAddr, int userLen) {
        if (!open) {
            return false;
        }
        epcTidUser = enable;
        this.userAddr = userAddr;
        this.userLen = userLen;
        return true;
    }

    private Tag firstInField() {
        return open && !inventory && !FIELD.isEmpty() ? FIELD.get(0) : null;
    }

    /** The UII (PC word + EPC) of a tag in the field, null when none answers. */
    public synchronized String inventorySingleTag() {
        Tag tag = firstInField();
        return tag == null ? null : toUii(tag.epc);
    }

    /** {epc, tid, user} of a tag in the field, null when none answers. */
    public synchronized String[] inventorySingleTagEPC_TID_USER() {
        Tag tag = firstInField();
        if (tag == null) {
            return null;
        }
        if (!epcTidUser) {
            return new String[]{tag.epc, "", ""};
        }
        int from = Math.min(userAddr * 4, tag.user.length());
        int to = Math.min((userAddr + userLen) * 4, tag.user.length());
        return new String[]{tag.epc, tag.tid, tag.user.substring(from, to)};
    }

    public synchronized boolean startInventoryTag(int flagAnti, int initQ) {
        if (!open) {
            return false;
        }
        inventory = true;
        readInRound.clear();
        return true;
    }

    /** {tid, uii, rssi, ant} of the next tag in the field not yet read in this inventory, else null. */
    public synchronized String[] readTagFromBuffer() {
        if (!open || !inventory) {
            return null;
        }
        for (Tag tag : FIELD) {
            if (readInRound.add(tag.epc)) {
                return new String[]{tag.tid, toUii(tag.epc), String.valueOf(-30 - 30 * (30 - power) / 30), "1"};
            }
        }
        return null;
    }

    public synchronized boolean stopInventory() {
        boolean was = inventory;
        inventory = false;
        return was;
    }

    /** A UII is the 4 hex digits of the PC word (EPC length in words in its top 5 bits), then the EPC. */
    public String convertUiiToEPC(String uii) {
        if (uii == null || uii.length() < 4) {
            return "";
        }
        int words = Integer.parseInt(uii.substring(0, 4), 16) >> 11;
        return uii.substring(4, Math.min(uii.length(), 4 + words * 4));
    }

    private static String toUii(String epc) {
        return String.format("%04X", (epc.length() / 4) << 11) + epc;
    }
}
