/*
 * Callback pair for platform start-up, reporting success or a failure text.
 */
package com.iqiyi.sdk.platform;

public interface GamePlatformInitListener {
	public void onSuccess();
	public void onFail(String res);
}
