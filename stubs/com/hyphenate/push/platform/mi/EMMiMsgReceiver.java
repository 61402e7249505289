// Stand-in for the hyphenate IM's Xiaomi receiver: keeps what reaches it for the IM server it stands for.
package com.hyphenate.push.platform.mi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class EMMiMsgReceiver extends PushMessageReceiver {
}
