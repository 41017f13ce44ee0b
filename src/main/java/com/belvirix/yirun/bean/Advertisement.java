/*
 * Holds an advertisement reply: a status Header and a list of ad entries.
 */
package com.belvirix.yirun.bean;

import java.util.List;

// 广告实体类
public class Advertisement {

	/**
	 * Every field is text, including sort and the start and end times, so ordering or date checks
	 * need parsing first.
	 */
	public class Data {
		public String sort;
		public String typeId;
		public String adId;
		public String imgUrlFull;
		public String endtime;
		public String typeName;
		public String starttime;
		public String imgUrl;
		public String adName;
		public String url;
		public String content;

	}

	public Header header;

	public List<Data> data;

}
