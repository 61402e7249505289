// Stand-in for the Huawei task library's failure listener (OnFailureListener).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
