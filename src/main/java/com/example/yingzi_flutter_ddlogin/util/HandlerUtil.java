/*
 * Posts runnables to the main thread through one shared Handler on the main looper.
 */
package com.example.yingzi_flutter_ddlogin.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  public static void postMainThread(Runnable runnable) {
    MAIN_HANDLER.post(runnable);
  }
}
