// Stand-in for the uni-app runtime's image loader setup (io.dcloud.common.util.ImageLoaderUtil): notes the global configuration is built.
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    public static Context imageLoaderContext;
    public static Context imageLoaderLContext;

    public static void initImageLoader(Context context) {
        imageLoaderContext = context.getApplicationContext();
    }

    public static void initImageLoaderL(Context context) {
        imageLoaderLContext = context.getApplicationContext();
    }
}
