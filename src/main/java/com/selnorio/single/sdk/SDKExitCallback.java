/*
 * Outcome of an exit request: onSuccess, or onFail with a message.
 */
package com.selnorio.single.sdk;

public interface SDKExitCallback {
    public void onSuccess();
    public void onFail(String msg);
}
