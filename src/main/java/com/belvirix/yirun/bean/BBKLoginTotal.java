/*
 * Holds a login reply: the status Header and the LoginUser data, the same fields that LoginSuccess
 * has.
 */
package com.belvirix.yirun.bean;

// 登陆界面-----返回总数据
public class BBKLoginTotal {

	public LoginUser data;
	public Header header;

}
