/*
 * Static helpers around an RFIDWithUHF reader. Device detection compares the build model with a
 * fixed list. The two toTagInfo methods log each raw read string, keep the last 15 characters of
 * the EPC and wrap them in a TagInfoModel. Other helpers switch the reader's EPC/TID/user read
 * mode, cut TID and user fields out of a read string at fixed offsets, turn hex into text and
 * optionally AES-decrypt it. Logged lines are also appended to uhf/uhf.txt on external storage,
 * and nativeToFlutter forwards calls over YzUhfPlugin's callback channel when it exists.
 */
package yz.yz_uhf;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHF;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HandHeldHelper {

    private static String HAND_HELD_TYPE = "handheld";
    private static String HAND_HELD_TYPE_CW = "HC720";
    private static String HAND_HELD_TYPE_C72 = "C72";

    /**
     * Model matching is exact after trimming: "C72" matches, but "c72" or "C72-1" does not.
     */
    private static List<String> HAND_SUPPORT_LIST = Arrays.asList(HAND_HELD_TYPE, HAND_HELD_TYPE_CW, HAND_HELD_TYPE_C72, ".handheld");

    /**
     * private constructor
     */
    private HandHeldHelper() {

    }

    /**
     * @return 系统类型
     */
    private static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isHandHeld() {
        String type = getSystemModel();
        // True only when Build.MODEL is non-empty and, once trimmed, equals a list entry.
        return !TextUtils.isEmpty(type) && HAND_SUPPORT_LIST.contains(type.trim());
    }

    public static TagInfoModel toTagInfoFromSingleMode(RFIDWithUHF rfidWithUHF, int currentReadTagType, String[] strArr) {
        if (strArr != null && strArr.length >= 0) {
            // Each element is logged with a zero-based index but written to the file numbered from
            // one.
            for (int i = 0; i < strArr.length; i++)

            {
                Log.v("zxxtag", "single read tag " + i + "   " + strArr[i]);
                toWrite("single read tag " + (i + 1) + "   " + strArr[i]);
            }
        }

        if (strArr != null && strArr.length >= 1) {

            // Only the first element is used here. The mass-mode variant uses the second element
            // after EPC conversion.
            String tagEpc = strArr[0];
            // Null means the EPC was null or shorter than 15 characters, and the method then
            // returns null.
            String tagData = _toPTSTag(tagEpc);

            if (tagData != null) {
                Log.v("zxxtag", " single read tag epc=" + tagEpc);
                TagInfoModel tagInfoModel = new TagInfoModel();
                tagInfoModel.setEpcData(tagData);
                tagInfoModel.setShowTag(tagInfoModel.getShowTag());
                return tagInfoModel;
            }
        }
        return null;
    }

    public static TagInfoModel toTagInfoFromMassMode(RFIDWithUHF rfidWithUHF, int currentReadTagType, String[] strArr) {

        if (strArr != null && strArr.length >= 0) {
            for (int i = 0; i < strArr.length; i++)

            {
                Log.v("zxxtag", "read tags  " + i + "   " + strArr[i]);
                toWrite("read tags  " + (i + 1) + "   " + strArr[i]);
            }
        }

        if (strArr != null && strArr.length >= 2) {

            // Element 1 is converted through the reader. A null reader or empty element yields "",
            // which _toPTSTag rejects, so the method returns null.
            String epcStr = convertUiiToEPC(rfidWithUHF, strArr[1]);
            String tagData = _toPTSTag(epcStr);
            if (tagData != null) {
                Log.v("zxxtag", " read tags epc=" + epcStr);
                TagInfoModel tagInfoModel = new TagInfoModel();
                tagInfoModel.setEpcData(tagData);
                tagInfoModel.setShowTag(tagInfoModel.getShowTag());
                return tagInfoModel;
            }
        }
        return null;
    }

    private static String _toPTSTag(String tagData) {

        if (tagData != null) {

            // The trimmed length drives both the check and the cut. For example, a 24-character
            // EPC gives characters 9 to 23, its last 15.
            int length = tagData.trim().length();
            if (length >= 15) {
                return tagData.trim().substring(length - 15, length);
            }
        }
        return null;
    }

    /**
     * Per-type user-field lengths in characters, read after the TID by
     * getUserStoreDataFromReadTags: 44 for type 3 and 6 for every other type.
     */
    private static int ORIGINAL_TAG_H3_USER_DATA_LENGTH = 44;

    private static int ORIGINAL_TAG_H4_USER_DATA_LENGTH = 6;

    /**
     * 解密控制位，如果是false，不开启解密，直接用原始数据
     */
    private static boolean IS_DECRYPT_USER_DATA = false;

    /**
     * Used as the user-field length in place of the per-type lengths only when decryption is
     * switched on.
     */
    private static int DECRYPT_USER_DATA_LENGTH = 44;

    public static boolean isUserStoreDataEmpty(String userData) {
        // Null counts as empty, and so does any value beginning with "000".
        return userData == null || userData.startsWith(TAG_USER_DATA_EMPTY_START_WITH);
    }

    /**
     * The first 24 characters of a combined read string are the TID, and the user data starts at
     * offset 24.
     */
    private static int TID_DATA_LENGTH = 24;

    private static String TAG_TYPE_H4_START_WITH = "86313";
    private static String TAG_USER_DATA_EMPTY_START_WITH = "000";
    private static String TAG_RULE_3_START_WITH = "3100";


    /**
     * tag type is H4
     *
     * @param readTagData
     * @return true if type is H4,otherwise false
     */

    public static boolean isTagH4(String readTagData) {
        return readTagData != null &&
                readTagData.startsWith(TAG_TYPE_H4_START_WITH);
    }

    public static boolean isRule3(String readTagData) {
        return readTagData != null &&
                readTagData.startsWith(TAG_RULE_3_START_WITH);
    }

    /**
     * whether the current read tag type has to be changed to H3
     *
     * @param data tagInfoModel
     * @return true if tagInfo has no TID and its type is H3,otherwise false
     */
    public static boolean needToChangeCurrentReadTagTypeToH3(TagInfoModel data) {
        return data.getTidData() == null &&
                3 == data.getTagType();
    }

    /**
     * tag type is the error type
     *
     * @param data tagInfoModel
     * @return true if wrong type,otherwise false
     */
    public static boolean isNotOkTag(TagInfoModel data) {
        return 101 == data.getTagType();
    }

    /**
     * free uhf reference
     *
     * @param rfidWithUHF reference
     * @return true if free success or nothing to free,otherwise false
     */
    public static boolean freeUhf(RFIDWithUHF rfidWithUHF) {
        if (rfidWithUHF != null) {
            return rfidWithUHF.free();
        }
        return true;
    }

    /**
     * change next type to read
     *
     * @param rfidWithUHF        reference
     * @param nextTagTypeAsInt   next tag type
     */
    public static boolean changeReadTagTypeMode(RFIDWithUHF rfidWithUHF, int nextTagTypeAsInt) {

        if (rfidWithUHF != null) {

            // isTagTypeOld is true only for type 4. So type 4 passes 8 as the last argument and
            // every other type passes 32, while the first two arguments are fixed at true and 0.
            boolean isChangeReadTagTypeSuccess = rfidWithUHF.setEPCTIDUserMode(true, 0, isTagTypeOld(nextTagTypeAsInt) ? 8 : 32);
            Log.v("zxxrfid", "isChangeReadTagTypeSuccess " + isChangeReadTagTypeSuccess);
            // Both the requested type and the outcome go to the log file, even when the change
            // fails.
            toWrite("change current type  " + nextTagTypeAsInt);
            toWrite("change mode  " + (isChangeReadTagTypeSuccess ? "true" : "false"));
            return isChangeReadTagTypeSuccess;
        }
        return false;
    }

    public static String decryptFromHexStringByAES(String userStoreData) {

        // Null or empty input gives "" before any decryption is tried.
        if (TextUtils.isEmpty(userStoreData)) {
            return "";
        }

        // With the switch off, the input is returned unchanged and untrimmed.
        if (IS_DECRYPT_USER_DATA) {

            try {

                // The input must be hex text. hexStringToByteArray ignores an odd last character
                // and throws on non-hex pairs, which ends in the catch below.
                byte[] text = hexStringToByteArray(userStoreData.trim());
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

                String secretKey = getDecryptKey();
                // The key bytes are the UTF-8 encoding of getDecryptKey's string. AES accepts only
                // 16-, 24- or 32-byte keys, and any other length fails in init, so the method
                // returns "".
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(Charset.forName("UTF-8")), "AES"));
                byte[] result = cipher.doFinal(text);

                // The plaintext bytes are decoded with the platform default charset.
                return new String(result);

            } catch (Exception e) {

                // Any hex, key or padding failure is logged and turned into "" instead of being
                // thrown.
                Log.e("zxxdecrypt", ">>>e=" + e);
                return "";

            }
        } else {

            return userStoreData;
        }

    }

    private static String getDecryptKey() {
        return "REPLACE_WITH_24_BYTE_KEY";
    }

    public static String getTIDFromReadTags(String readTagData) {

        // Returns the first 24 trimmed characters, or "" when the input is shorter. For example, a
        // 30-character string yields characters 0 to 23.
        if (!TextUtils.isEmpty(readTagData) && readTagData.trim().length() >= TID_DATA_LENGTH) {
            return readTagData.trim().substring(0, TID_DATA_LENGTH);
        }

        return "";
    }

    /**
     * single read tag data is returned unchanged
     *
     * @param currentReadTagType current read tag type as int
     * @param readSingleTag      single read tag data
     * @return single read tag data string
     */
    public static String getUserStoreDataFromReadSingleTag(int currentReadTagType, String readSingleTag) {
        return readSingleTag;
    }

    public static boolean isCurrentReadTagH4(int currentReadTagType) {
        return 4 == currentReadTagType;
    }

    /**
     * current read tag type is H4
     *
     * @param currentReadTagType current read tag type
     * @return true if type is H4, otherwise false
     */
    public static boolean isTagTypeOld(int currentReadTagType) {
        // Same test as isCurrentReadTagH4. changeReadTagTypeMode uses it to pick the read length.
        return 4 == currentReadTagType;
    }

    /**
     * convert hex string to id
     *
     * @param currentReadTagType current read tag type
     * @param userStoreDataHex   hex string
     * @return id
     */
    public static String toValdeRexId(int currentReadTagType, String userStoreDataHex) {
        // currentReadTagType is not used. The hex is decoded as text and trimmed, so "41422020"
        // gives "AB".
        if (!TextUtils.isEmpty(userStoreDataHex)) {
            return valderexIdHexWithBlankToValderexId(userStoreDataHex);
        }
        return "";
    }

    private static String getUserStoreDataFromReadTags(int currentTagType, String readTagData) {
        // The end offset is the TID length plus the type's user length. For type 3 without
        // decryption that is 24 + 44 = 68, so characters 24 to 67 are returned.
        int userDataEnd = TID_DATA_LENGTH + getUserDataLength(currentTagType);
        if (!TextUtils.isEmpty(readTagData) && readTagData.trim().length() >= userDataEnd) {
            return readTagData.trim().substring(TID_DATA_LENGTH, userDataEnd);
        }
        return "";
    }


    private static int getUserDataLength(int currentReadTagType) {

        if (IS_DECRYPT_USER_DATA) {
            return DECRYPT_USER_DATA_LENGTH;
        } else {
            if (currentReadTagType == 3) {
                return ORIGINAL_TAG_H3_USER_DATA_LENGTH;
            } else {
                return ORIGINAL_TAG_H4_USER_DATA_LENGTH;
            }
        }
    }

    public static String valderexIdHexWithBlankToValderexId(String hex) {
        return hexStringToString(hex).trim();
    }

    private static String hexStringToString(String hex) {
        return new String(hexStringToByteArray(hex));
    }

    public static byte[] hexStringToByteArray(String hex) {

        // Each pair of characters becomes one byte, and an odd trailing character is ignored, so
        // "0A1" gives the single byte 0x0A.
        int size = hex.length() / 2;

        byte[] data = new byte[size];

        for (int i = 0; i < size; i++) {

            String current = hex.substring(i * 2, i * 2 + 2);

            int value = Integer.parseInt(current, 16);
            // Values from 128 to 255 wrap to negative bytes, so "FF" becomes -1.
            data[i] = (byte) value;
        }

        return data;
    }

    private static String stringNotNull(String arg) {
        if (arg == null) {
            return "";
        } else {
            return arg.trim();
        }
    }

    private static String convertUiiToEPC(RFIDWithUHF rfidWithUHF, String data) {

        if (rfidWithUHF != null && !TextUtils.isEmpty(data)) {
            return rfidWithUHF.convertUiiToEPC(data);
        }

        return "";

    }

    public static void toWrite(String data) {

        // Every call rebuilds the path and then opens, appends to and closes the file.
        writeTxtToFile(data, Environment.getExternalStorageDirectory().getAbsolutePath() + "/uhf/", "uhf.txt");
    }

    private static void writeTxtToFile(String strcontent, String filePath, String fileName) {

//生成文件夹之后，再生成文件，不然会出错

        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;

// 每次写入时，都换行写

        String strContent = strcontent + "\r\n";

        try {

            File file = new File(strFilePath);

            if (!file.exists()) {

                Log.d("TestFile", "Create the file:" + strFilePath);

                file.getParentFile().mkdirs();

                file.createNewFile();

            }

            // Mode "rwd" writes content synchronously to the device. Seeking to the current length
            // turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");

            raf.seek(file.length());

            // getBytes uses the platform default charset. strContent already ends with CRLF, so
            // lines stay separate.
            raf.write(strContent.getBytes());

            raf.close();

        } catch (Exception e) {

            // Write failures are only logged, and callers never see them.
            Log.e("TestFile", "Error on write File:" + e);

        }

    }

    // 生成文件
    private static File makeFilePath(String filePath, String fileName) {

        File file = null;

        // mkdir creates only the last directory level. If the file is still missing afterwards,
        // writeTxtToFile's mkdirs creates any missing parent levels.
        makeRootDirectory(filePath);

        try {

            file = new File(filePath + fileName);

            if (!file.exists()) {

                file.createNewFile();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return file;

    }

    // 生成文件夹
    private static void makeRootDirectory(String filePath) {

        File file = null;

        try {

            file = new File(filePath);

            if (!file.exists()) {

                file.mkdir();

            }

        } catch (Exception e) {

            Log.i("error:", e + "");

        }

    }

    public static void nativeToFlutter(String method, Object arguments) {
        // Drops the call without notice while YzUhfPlugin has no callback channel. No reply from
        // Flutter is awaited in this form.
        if (YzUhfPlugin.nativeCallBackActionMethodChannel != null) {
            YzUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(method, arguments);
        }
    }

    public static void nativeToFlutter(String method, Object arguments, MethodChannel.Result result) {
        if (YzUhfPlugin.nativeCallBackActionMethodChannel != null) {
            // Like the overload above, but Flutter's reply goes to result. When the channel is
            // null, result is never called.
            YzUhfPlugin.nativeCallBackActionMethodChannel.invokeMethod(method, arguments, result);
        }
    }
}
