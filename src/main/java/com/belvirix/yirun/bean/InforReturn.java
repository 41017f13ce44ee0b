/*
 * Holds a reply with a Header and a top-level msg string, kept apart from the msg inside Header.
 */
package com.belvirix.yirun.bean;

public class InforReturn {

	public Header header;
	public String msg;

}
