// Stand-in for the uni-MP SDK (DCUniMPSDK): keeps the init configuration, unpacks wgt zips under its base path, opens applets as in-process handles and keeps the runtime's callbacks, which the host (a test) fires as the runtime would.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleMenuButtontCallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

/**
 * Keeps one process-wide SDK that unpacks a wgt zip into apps/<appid>/www under the app's files
 * and counts an applet as installed when manifest.json sits there. Opening starts
 * io.dcloud.MainActivity and returns a handle kept per appid until closeUniMP removes it; show and
 * hide only report whether that handle still runs. Stored callbacks fire only when the host calls
 * the fire and click methods.
 */
public class DCUniMPSDK {
    public static final int RELEASE_OK = 1;
    public static final int RELEASE_NO_FILE = -1;
    public static final int RELEASE_BAD_WGT = -2;

    private static DCUniMPSDK instance;

    private Context context;
    private DCSDKInitConfig config;
    private IOnUniMPEventCallBack eventCallBack;
    private IMenuButtonClickCallBack menuButtonClickCallBack;
    private IDCUniMPOnCapsuleMenuButtontCallBack capsuleCallBack;
    private IUniMPOnCloseCallBack closeCallBack;
    private final Map<String, UniMP> running = new HashMap<>();

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.context = context.getApplicationContext();
        this.config = config;
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public String getAppBasePath(Context context) {
        return new File(context.getFilesDir(), "apps").getAbsolutePath() + File.separator;
    }

    private File appDir(String appId) {
        return new File(getAppBasePath(context), appId + File.separator + "www");
    }

    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        File wgt = configuration.wgtPath == null ? null : new File(configuration.wgtPath);
        int code;
        if (wgt == null || !wgt.isFile()) {
            code = RELEASE_NO_FILE;
        } else {
            // RELEASE_OK needs a readable zip with at least one entry and a top-level
            // manifest.json; an IO failure or a zip without these gives RELEASE_BAD_WGT, and files
            // already written stay.
            code = unzip(wgt, appDir(appId)) ? RELEASE_OK : RELEASE_BAD_WGT;
        }
        callBack.onCallBack(code, null);
    }

    private static boolean unzip(File wgt, File dir) {
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(wgt))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; entries++) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        } catch (IOException e) {
            return false;
        }
        return entries > 0 && new File(dir, "manifest.json").isFile();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    public boolean isExistsApp(String appId) {
        return context != null && new File(appDir(appId), "manifest.json").isFile();
    }

    public JSONObject getAppVersionInfo(String appId) {
        if (!isExistsApp(appId)) {
            return null;
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(appDir(appId), "manifest.json").toPath());
            // Returns the manifest's version object, or null when that key is missing or the file
            // is not JSON.
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optJSONObject("version");
        } catch (Exception e) {
            return null;
        }
    }

    public IUniMP openUniMP(Context context, String appid) throws Exception {
        return openUniMP(context, appid, null);
    }

    public synchronized IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (!isExistsApp(appid)) {
            throw new Exception("applet " + appid + " does not exist");
        }
        // The runtime's start activity opens the applet, or brings a running one back.
        startActivityForUniMPTask(appid, new Intent(context, io.dcloud.MainActivity.class).putExtra("appid", appid));
        UniMP uniMP = running.get(appid);
        if (uniMP == null) {
            uniMP = new UniMP(appid, configuration);
            running.put(appid, uniMP);
        }
        return uniMP;
    }

    public void startActivityForUniMPTask(String appid, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) {
        menuButtonClickCallBack = callBack;
    }

    public void setCapsuleMenuButtonClickCallBack(IDCUniMPOnCapsuleMenuButtontCallBack callBack) {
        capsuleCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /** Host side: the applet sends an event with a JSON payload; returns the JS callback it waits on. */
    public DCUniMPJSCallback fireUniMPEvent(String appId, String event, String json) {
        DCUniMPJSCallback callback = new DCUniMPJSCallback();
        if (eventCallBack != null) {
            eventCallBack.onUniMPEventReceive(appId, event, JSON.parseObject(json), callback);
        }
        return callback;
    }

    /** Host side: a click on the configured menu item at that index. */
    public void clickMenuItem(String appid, int index) {
        if (menuButtonClickCallBack != null) {
            menuButtonClickCallBack.onClick(appid, config.getMenuActionSheetItems().get(index).id);
        }
    }

    /** Host side: a click on the capsule's menu button. */
    public void clickCapsuleMenu(String appid) {
        if (capsuleCallBack != null) {
            capsuleCallBack.menuButtonClicked(appid);
        }
    }

    /** Host side: the running applet with that id, or null. */
    public synchronized UniMP getRunningUniMP(String appid) {
        return running.get(appid);
    }

    private synchronized boolean end(UniMP uniMP) {
        // Removes only if this exact handle is still mapped, so a second close, or an old handle
        // after reopening, returns false and fires no close callback.
        return running.remove(uniMP.appid, uniMP);
    }

    public class UniMP implements IUniMP {
        private final String appid;
        private final String pageUrl;
        private final List<String> received = new ArrayList<>();

        UniMP(String appid, UniMPOpenConfiguration configuration) {
            this.appid = appid;
            this.pageUrl = configuration == null || configuration.path == null ? "" : configuration.path;
        }

        @Override
        public String getAppid() {
            return appid;
        }

        @Override
        public String getCurrentPageUrl() {
            return pageUrl;
        }

        @Override
        public boolean isRuning() {
            return getRunningUniMP(appid) == this;
        }

        @Override
        public boolean showUniMP() {
            return isRuning();
        }

        @Override
        public boolean hideUniMP() {
            return isRuning();
        }

        @Override
        public boolean closeUniMP() {
            if (!end(this)) {
                return false;
            }
            if (closeCallBack != null) {
                closeCallBack.onClose(appid);
            }
            return true;
        }

        @Override
        public synchronized boolean sendUniMPEvent(String event, Object data) {
            if (!isRuning()) {
                return false;
            }
            received.add(event + ":" + data);
            return true;
        }

        /** Host side: the events the applet has received, as "event:data". */
        public synchronized List<String> getReceivedEvents() {
            return new ArrayList<>(received);
        }
    }
}
