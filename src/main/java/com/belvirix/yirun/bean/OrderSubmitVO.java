/*
 * Gathers the order's contact, payment, delivery time, user, shop and remark fields plus its item
 * list, each through its own setter. No checks are made, so any value set, null included, is
 * carried as is.
 */
package com.belvirix.yirun.bean;

import java.util.List;

// 提交订单，转成json后作为orderJson上传
public class OrderSubmitVO {

	private String phone;
	private String payTypeId;
	private String receivingUserName;
	private String receivingAddress;
	private String sendTime;
	private String regUserId;
	private String remark;
	private String shopId;
	private List<OrderCommoditySubmit> commodityList;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}

	public void setReceivingUserName(String receivingUserName) {
		this.receivingUserName = receivingUserName;
	}

	public void setReceivingAddress(String receivingAddress) {
		this.receivingAddress = receivingAddress;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setRegUserId(String regUserId) {
		this.regUserId = regUserId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show in this
	 * object.
	 */
	public void setCommodityList(List<OrderCommoditySubmit> commodityList) {
		this.commodityList = commodityList;
	}

}
