/*
 * Loading dialog whose theme and layout come from two static fields that the caller must set
 * before constructing it. The no-title theme and the system-bar calls apply only when fullScreen
 * is true.
 */
package yz.yz_loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class PigProgressDialog extends Dialog {
    /**
     * 是否是全屏
     */
     static boolean fullScreen;

    static String loadingDialogType;

    public PigProgressDialog(Context context) {
        // The theme is fixed at construction, so fullScreen must already hold the wanted value
        // when this runs.
        this(context, fullScreen ? R.style.Theme_Angel_Dialog_Notitle : R.style.Theme_Angel_Dialog);
    }

    public PigProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        if (fullScreen) {
            YZStatusNavigationBarUtil.focusNotAle(getWindow());
        }
        super.show();
        if (fullScreen) {
            YZStatusNavigationBarUtil.hideNavigationBar(getWindow());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The type match ignores case and surrounding spaces, so " pig " picks the pig layout. Any
        // other value sets no content view.
        if ("PIG".compareToIgnoreCase(loadingDialogType.trim()) == 0) {
            setContentView(R.layout.pig_loading_dialog_progress);
        } else if ("SYSTEM_DEFAULT".compareToIgnoreCase(loadingDialogType.trim()) == 0) {
            setContentView(R.layout.default_loading_dialog_progress);
        }
    }
}
