/*
 * Delivers the available video ad ids, one of which showVideoAdView takes, or a failure message.
 */
package com.selnorio.single.sdk;

import java.util.List;

public interface VideoAdCallback {
    public void onSuccess(List<String> videoIds);
    public void onFail(String msg);
}
