/*
 * The status part carried by the reply types in this package: a state value and a message, marked
 * Serializable.
 */
package com.belvirix.yirun.bean;

import java.io.Serializable;

public class Header implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msg;
	public String state;
}
