/*
 * Holds a reply with only a status Header, used when success alone is the whole answer.
 */
package com.belvirix.yirun.bean;

// 返回成功后的数据
public class Success {

	public Header header;

}
