// Stand-in for the Huawei task library's Task: a result or an exception, handed to the listeners once it is set.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners added before completion run on the thread that sets the outcome, later ones at once on
 * the adder's thread; only those matching the outcome fire.
 */
public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public void setResult(T value) {
        synchronized (this) {
            result = value;
            complete = true;
        }
        for (OnSuccessListener<T> l : successListeners) {
            l.onSuccess(value);
        }
    }

    public void setException(Exception e) {
        synchronized (this) {
            exception = e;
            complete = true;
        }
        for (OnFailureListener l : failureListeners) {
            l.onFailure(e);
        }
    }
}
