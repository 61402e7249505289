// Stand-in for the JPush plugin's Xiaomi receiver: keeps what reaches it for the JPush server it stands for.
package cn.jpush.android.service;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
}
