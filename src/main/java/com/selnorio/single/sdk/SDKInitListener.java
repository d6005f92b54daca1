/*
 * Outcome of an SDK init; PluginFlowTest sees lack of space and a refused plug-in file arrive in
 * onFail.
 */
package com.selnorio.single.sdk;

public interface SDKInitListener {
    public void onSuccess();
    public void onFail(String msg);
}
