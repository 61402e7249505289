// Stand-in for the Huawei HMS push message: the push server hands one to HmsMessageService.onMessageReceived.
package com.huawei.hms.push;

public class RemoteMessage {
}
