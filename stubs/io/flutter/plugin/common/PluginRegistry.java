// Stand-in for Flutter's older plugin registration API.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    /**
     * Flutter's Registrar also declares listener-adding and other methods that this stub leaves
     * out.
     */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }
}
