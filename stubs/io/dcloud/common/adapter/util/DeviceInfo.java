// Stand-in for the uni-app runtime's device info (io.dcloud.common.adapter.util.DeviceInfo): the runtime's file root under the app's files.
package io.dcloud.common.adapter.util;

import android.content.Context;

import java.io.File;

public class DeviceInfo {
    public static String sBaseFsRootPath;

    public static void initPath(Context context) {
        File root = new File(context.getFilesDir(), "apps");
        root.mkdirs();
        sBaseFsRootPath = root.getAbsolutePath() + File.separator;
    }
}
