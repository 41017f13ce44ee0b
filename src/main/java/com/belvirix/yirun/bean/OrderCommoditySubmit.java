/*
 * Holds a commodity id and a count, filled through setters only; no getters are defined.
 */
package com.belvirix.yirun.bean;

// 提交订单中的一件商品
public class OrderCommoditySubmit {

	private String commodityId;
	private int num;

	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

	public void setNum(int num) {
		this.num = num;
	}

}
