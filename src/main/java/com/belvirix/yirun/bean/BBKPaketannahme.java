package com.belvirix.yirun.bean;

// BBK接包袋实体类
public class BBKPaketannahme {

	/**
	 * Here data is a plain string, not an object.
	 */
	public String data;
	public Header header;

}
