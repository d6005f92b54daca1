/*
 * Outcome of handling missed orders: onSuccess, or onFail with a message.
 */
package com.selnorio.single.sdk;

public interface SDKMissOrderCallback {
    public void onSuccess();
    public void onFail(String msg);
}
