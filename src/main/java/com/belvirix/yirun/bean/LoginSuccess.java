/*
 * Holds a login reply: the status Header plus the signed-in LoginUser, the same fields as
 * BBKLoginTotal.
 */
package com.belvirix.yirun.bean;

public class LoginSuccess {
	public LoginUser data;
	public Header header;
}
