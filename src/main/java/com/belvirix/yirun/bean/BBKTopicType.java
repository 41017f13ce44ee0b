/*
 * Holds a topic category reply: a Header and a list of entries, each with an id, a name and an
 * access id.
 */
package com.belvirix.yirun.bean;

import java.util.List;

// BBK主题分类类别
public class BBKTopicType {

	public List<Data> data;
	public Header header;

	public class Data {

		public String typeId;
		public String typeName;
		public String accessId;

	}

}
