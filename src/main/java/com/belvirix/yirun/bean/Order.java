/*
 * Holds an order list reply: data holds orders, each with payment, delivery, state, address and
 * shop fields and a list of purchased commodities.
 */
package com.belvirix.yirun.bean;

import java.util.List;

// 订单实体类
public class Order {

	/**
	 * One line of an order. price and num are both strings, so a line total needs both parsed
	 * first.
	 */
	public class Commodity {
		public String commodityName;
		public String price;
		public String imgUrlFull;
		public String num;
		public String imgUrl;

	}

	public class Resultslist {

		/**
		 * Each time appears twice, as formatted text (starttime, sendTime) and as a timestamp
		 * string (starttimeStamp, sendTimeStamp, payTimeStamp).
		 */
		public String orderId;
		public List<Commodity> commodityList;
		public String sendTime;
		public String payTypeName;
		public String stateName;
		public String receivingAddress;
		public String totalPrice;
		public String payTypeId;
		public String phone;
		public String remark;
		public String stateId;
		public String receivingUserName;
		public String regUserName;
		public String commodity_id;
		public String starttimeStamp;
		public String payTimeStamp;
		public String starttime;
		public String shopName;
		public String sendTimeType;
		public String regUserId;
		public String shopId;
		public String sendTimeStamp;
		public String commodity_name;

	}

	public class Data {
		public List<Resultslist> resultsList;
	}

	public Header header;

	public Data data;

}
