/*
 * Plain holder for account fields passed to loginResult. toString prints only uid, name and
 * nickName, leaving out phone, sign and timestamp.
 */
package com.iqiyi.sdk.platform;

public class GameUser {
	public String uid;	//爱奇艺用户id，uid	string 
	public String name; //爱奇艺用户名，username	string 
	public String nickName; //爱奇艺用户昵称，nickname	string 
	public String phone; //爱奇艺用户手机号码，phone	string 
	public String sign; //加密串，sign	string 
	public int timestamp;
	
	@Override
	public String toString() {
		StringBuffer strinfo = new StringBuffer();
		strinfo.append("uid => ").append(uid).append("\n");
		strinfo.append("name => ").append(name).append("\n");
		strinfo.append("nickName => ").append(nickName);
		return strinfo.toString();
	}
}
