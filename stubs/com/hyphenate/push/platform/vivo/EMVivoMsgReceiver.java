// Stand-in for the hyphenate IM's vivo receiver: keeps what reaches it for the IM server it stands for.
package com.hyphenate.push.platform.vivo;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class EMVivoMsgReceiver extends OpenClientPushMessageReceiver {
}
