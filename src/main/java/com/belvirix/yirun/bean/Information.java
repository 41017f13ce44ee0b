/*
 * Holds a news reply: data wraps a list of news items, each with a title, content, author and
 * start time, given both as text and as a timestamp string.
 */
package com.belvirix.yirun.bean;

import java.util.List;

// 资讯实体类
public class Information {

	public Header header;

	public Data data;

	public class Data {

		public List<Results> resultsList;

	}

	public class Results {
		public String content;
		public String newsId;
		public String newsTitle;
		public String userName;
		public String starttime;
		public String userId;
		public String starttimeStamp;

	}

}
