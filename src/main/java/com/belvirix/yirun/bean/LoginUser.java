/*
 * The signed-in user's profile. AppContext keeps it as JSON in preferences and registers push
 * under mobileNo.
 */
package com.belvirix.yirun.bean;

public class LoginUser {
	public String regUserName;
	public int loginCount;
	public String regUserId;
	public String lastLoginTime;
	public int userStateId;
	public String mobileNo;
	public String starttime;
	public String photoFull;
	public int remainingIntegral;
	public String nickName;
	public String email;
	public String address;
	public int age;

	// 代表的是Login时传递过来的密码，需要本地化
	public String password;
}
