// Stand-in for the Xiaomi push command answer (register and other commands): handed to the receivers as it is.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
