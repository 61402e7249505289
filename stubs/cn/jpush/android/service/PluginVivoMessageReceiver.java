// Stand-in for the JPush plugin's vivo receiver: keeps what reaches it for the JPush server it stands for.
package cn.jpush.android.service;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PluginVivoMessageReceiver extends OpenClientPushMessageReceiver {
}
