// Stand-in for the Huawei task library's success listener (OnSuccessListener).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
