/*
 * Holds a paged reply whose results are CommodityInfoVO items; its paging values are strings.
 */
package com.belvirix.yirun.bean;

import java.util.List;

public class Cosmetology {

	public Header header;

	public Data data;

	public class Data {

		public List<CommodityInfoVO> resultsList;
		public String totalRecord;
		public String pageSize;
		public String totalPage;
		public String curPageNO;

	}

}
