/*
 * Static pass-throughs to EasyPermissions, so permission checks and requests in the app go through
 * one class. Each method forwards its arguments unchanged.
 */
package com.example.fpf_flutter.helper;

import android.app.Activity;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runtime permission checks and requests, handed on to EasyPermissions.
 */
public class EasyPermissionsHelper {

    /**
     * Private constructor, because the class has only static methods.
     */
    private EasyPermissionsHelper() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, perms);
    }
}
