/*
 * Holds a general reply whose payload is one string, next to the status Header.
 */
package com.belvirix.yirun.bean;

// BBK通用返回结果
public class BBKStringResponse {

	public String data;
	public Header header;

}
