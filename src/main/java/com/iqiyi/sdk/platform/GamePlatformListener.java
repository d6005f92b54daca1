/*
 * Base callback with empty default bodies, so callers override only the events they need.
 */
package com.iqiyi.sdk.platform;

public abstract class GamePlatformListener {
	/**
	 * 
	 * @param result 0 表示失败  1表示成功
	 * @param user 用户信息
	 */
	public void loginResult(int result, GameUser user){
		
	};
	public void logout(){
		
	};
	public void paymentResult(int result){
		
	};

	public void leavePlatform(){

	};
}
