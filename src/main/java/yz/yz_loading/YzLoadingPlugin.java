/*
 * Flutter plugin that shows and hides one native loading dialog through the "com.yz.loading"
 * method channel. onMethodCall sends showLoading, hideLoading and isShowing to helpers that all
 * act on the single dialog field, using the activity kept by the activity-binding callbacks. A
 * non-empty dialog_type selects PigProgressDialog; otherwise a spinner ProgressDialog is built.
 * While a dialog is held, further show calls build nothing until hide clears the field. For the
 * pig dialog, canCloseDialog blocks back-key closing for five seconds through a delayed runnable,
 * while hideLoading dismisses at any time.
 */
package yz.yz_loading;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * YzLoadingPlugin
 */
public class YzLoadingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    /**
     * Dialog
     */
    private Dialog dialog;

    /**
     * False during the five-second lock after a pig-dialog show request. While it is false,
     * hidePigProgressDialogManual returns without closing.
     */
    private boolean canCloseDialog = true;

    FlutterPluginBinding flutterPluginBinding;

    Activity activity;

    /**
     * Eagerly built shared instance. Its fields are separate from those of any other
     * YzLoadingPlugin object.
     */
    private static YzLoadingPlugin sYzLoadingPlugin = new YzLoadingPlugin();

    public static YzLoadingPlugin getInstance() {
        return sYzLoadingPlugin;
    }

    /**
     * Reads the decor view's system UI flags. Returns true only when the SYSTEM_UI_FLAG_FULLSCREEN
     * bit is set, whatever the other bits are.
     */
    public static boolean isFullScreen(Activity activity) {

        if ((activity.getWindow().getDecorView().getSystemUiVisibility() &
                View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

        this.flutterPluginBinding = flutterPluginBinding;
        // The channel name must match the one used on the Dart side. Incoming calls arrive in
        // onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.yz.loading");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // Method names are compared ignoring case, so "ShowLoading" also matches.
        if ("showLoading".compareToIgnoreCase(method) == 0) {

            String dialogType = call.argument("dialog_type");
            // activity is null until onAttachedToActivity runs. In that case both show helpers
            // return without a dialog, and the reply is still true.
            showLoadingDialog(activity, dialogType);

            result.success(true);
        } else if ("hideLoading".compareToIgnoreCase(method) == 0) {

            hidePigProgressDialog();

            result.success(true);
        } else if ("isShowing".compareToIgnoreCase(method) == 0) {

            // Replies false when no dialog is held or the activity is finishing.
            result.success(isShowing(activity));
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Only the activity reference is kept, and every later channel call uses it.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {

    }

    public void showLoadingDialog(Context context, String dialogType) {

        // A null or empty dialog_type falls back to the system spinner. Any other text goes to the
        // pig dialog, whose layout PigProgressDialog then picks.
        if (!TextUtils.isEmpty(dialogType)) {
            showPigProgressDialog(context, dialogType);
        } else {
            showSystemProgressDialog(context);
        }
    }

    private YzControlCloseRunnable yzControlCloseRunnable;

    /**
     * Cancels a pending unlock and forgets it. This stops an earlier show's timer from re-enabling
     * closing inside a newer five-second window.
     */
    void removeRunnable() {
        if (yzControlCloseRunnable != null) {
            HandlerUtil.removiewHandler(yzControlCloseRunnable);
            yzControlCloseRunnable = null;
        }
    }

    class YzControlCloseRunnable implements Runnable {
        @Override
        public void run() {
            // Runs after the delay posted by showPigProgressDialog. It only re-enables back-key
            // closing and touches no dialog.
            canCloseDialog = true;
        }
    }

    public void showPigProgressDialog(Context context,String loadingDialogType) {

        if (context == null) {
            return;
        }

        // Locking and re-timing happen even when a dialog already exists and nothing new is shown.
        // So each show request restarts the five-second window.
        canCloseDialog = false;
        removeRunnable();

        yzControlCloseRunnable = new YzControlCloseRunnable();
        // 5 * 1000 ms means the back key cannot close the dialog for five seconds after the
        // request.
        HandlerUtil.postDelay(yzControlCloseRunnable,5 * 1000);

        Activity contextActivity = ((Activity) context);

        if (dialog == null && contextActivity != null) {
            // The static fields are set right before construction because PigProgressDialog reads
            // them in its constructor and in onCreate.
            PigProgressDialog.fullScreen = isFullScreen(contextActivity);
            PigProgressDialog.loadingDialogType = loadingDialogType;
            dialog = new PigProgressDialog(context);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                        // back key closes the dialog only once closing is allowed
                        hidePigProgressDialogManual();
                        return true;
                    }
                    return false;
                }
            });
            dialog.setOwnerActivity(contextActivity);
            // Cancelling by back or by outside touch is off. That leaves the key listener's manual
            // close and hideLoading as the ways to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Skips show when the activity is finishing. The dialog field stays set, so later show
            // calls do nothing until hideLoading clears it.
            if (!dialog.isShowing() && !contextActivity.isFinishing()) {
                dialog.show();
            }
        }
    }

    public boolean isShowing(Context context) {

        Activity contextActivity = ((Activity) context);

        if (dialog != null && contextActivity != null && !contextActivity.isFinishing()) {

            return dialog.isShowing();
        }
        return false;
    }

    public void showSystemProgressDialog(Context context) {

        if (context == null) {
            return;
        }

        Activity contextActivity = ((Activity) context);
        if (dialog == null) {

            // Spinner dialog with a fixed loading message. It has no key listener and cancelling
            // is off, so only hidePigProgressDialog closes it.
            ProgressDialog pBar = new ProgressDialog(context);

            pBar.setIndeterminate(false);
            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pBar.setMessage("正在加载...");
            dialog = pBar;

            dialog.setOwnerActivity(contextActivity);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing() && !contextActivity.isFinishing()) {
                dialog.show();
            }
        }
    }

    public void hidePigProgressDialog() {

        if (dialog != null) {
            // Dismisses whichever dialog type is held. It then clears the field and the lock, so
            // the next show builds a fresh dialog.
            dialog.dismiss();
            dialog = null;
            canCloseDialog = true;
            removeRunnable();
        }
    }

    public void hidePigProgressDialogManual() {

        // A manual close from the back key is ignored during the lock. hideLoading from Flutter
        // goes straight to hidePigProgressDialog and is not affected.
        if (!canCloseDialog) {
            return;
        }

        hidePigProgressDialog();
    }
}
