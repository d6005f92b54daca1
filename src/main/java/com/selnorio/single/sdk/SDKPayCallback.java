/*
 * Outcome of a payment: onSuccess, or onFail with the message the plug-in gives.
 */
package com.selnorio.single.sdk;

public interface SDKPayCallback {
    public void onSuccess();
    public void onFail(String msg);
}
