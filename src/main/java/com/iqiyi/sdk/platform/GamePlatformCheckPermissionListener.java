/*
 * Receives the outcome of PermissionCheckActivity: onAllow when the permission is held, onDeny
 * otherwise.
 */
package com.iqiyi.sdk.platform;

public interface GamePlatformCheckPermissionListener {
	public void onAllow();
	public void onDeny();
}
