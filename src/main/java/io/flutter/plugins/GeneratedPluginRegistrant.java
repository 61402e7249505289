/*
 * Adds each plugin to the engine's registry in a fixed order. Each add has its own try/catch, so a
 * plugin that throws while it is built or attached is logged under TAG and the rest still
 * register. Most plugins are created with new. yz_loading is added through getInstance, so the
 * engine holds the shared instance.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every plugin of the project with the engine.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      // Any Exception from building or adding the plugin is logged and skipped, and the engine
      // carries on without it.
      flutterEngine.getPlugins().add(new com.example.valderex_flutter_applet_plugin.ValderexFlutterAppletPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin valderex_flutter_applet_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.valderex_flutter_pts_sreader.ValderexFlutterPtsSreaderPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin valderex_flutter_pts_sreader", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.valderex.valderex_pud_bluetooth_uhf.ValderexPudBluetoothUhfPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin valderex_pud_bluetooth_uhf", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.valderex.valderex_qrcode.ValderexQrcodePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin valderex_qrcode", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.easemob.im_flutter_sdk.EMClientWrapper());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin im_flutter_sdk", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.yingzi_flutter_ddlogin.YingziFlutterDdloginPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin yingzi_flutter_ddlogin", e);
    }
    try {
      // getInstance instead of new: the object the engine holds is the same one that
      // YzLoadingPlugin.getInstance() returns elsewhere, as the activity tests rely on.
      flutterEngine.getPlugins().add(yz.yz_loading.YzLoadingPlugin.getInstance());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin yz_loading", e);
    }
    try {
      flutterEngine.getPlugins().add(new yz.yz_uhf.YzUhfPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin yz_uhf", e);
    }
  }
}
