// Stand-in for the Huawei scan kit's RemoteView result callback (OnResultCallback).
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
