/*
 * Same shape as BBKStringResponse: a status Header plus one string in data.
 */
package com.belvirix.yirun.bean;

// 用户头像-----返回成功后的数据
public class UserPhoto {

	public String data;
	public Header header;

}
