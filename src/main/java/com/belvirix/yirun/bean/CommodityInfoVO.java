/*
 * Describes one commodity: its ids, prices, shop, counters, images and text details, plus a list
 * of CommodityClassEO categories.
 */
package com.belvirix.yirun.bean;

import java.util.List;

public class CommodityInfoVO {

	public class ImgList {
		public String imgUrl;
		public String imgUrlFull;
		public String imgId;
		public String commodityId;
	}

	/**
	 * isCollection, commentCount and saleCount are ints, but price, marketPrice and stock are
	 * strings, so they need parsing before arithmetic.
	 */
	public int isCollection;
	public String className;
	public List<CommodityClassEO> CommodityClassEO;
	/**
	 * sorce is the only floating-point field here.
	 */
	public double sorce;
	public String commodityId;
	public String classId;
	public String shopId;
	public String price;
	public List<ImgList> imgList;
	public String special_condition;
	public String service_project;
	public String apply_people;
	public String commodityName;
	public int commentCount;
	public int saleCount;
	public String marketPrice;
	public String shopName;
	public String stock;
	public String details;
	public String duration;
	public String notes;
}
