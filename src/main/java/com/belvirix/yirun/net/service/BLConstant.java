/*
 * Holds the server base path, the key used to sign requests, and the fixed endpoint and payment
 * callback paths that the network code builds on.
 */
package com.belvirix.yirun.net.service;

public class BLConstant {
	public static final String accessKey ="YOUR_ACCESS_KEY";
	public static final String httpPrefix ="http://203.0.113.1/";
	public static final String DownloadMuisc = "http://203.0.113.1/";
	
	public static final String orderSubmit = "http://203.0.113.1/apiOrder/orderSubmit.htm";
	/**
	 * This field is not final; it is built from httpPrefix when the class initializes and carries
	 * a fixed sign value in its query instead of one from MD5Utils.
	 */
	public static String updatePath =httpPrefix+"apiAppInfo/findSysUpdate.htm?sysType=1&sign=YOUR_UPDATE_SIGN";
	public static String createAlipayParams = httpPrefix+"payment/createAlipayParams.htm";

	/**
	 * Callback paths come in pairs for orders, parking and property, one asynchronous and one
	 * synchronous.
	 */
	public static final String order_notifyurl = "http://203.0.113.1/order_notifyurl";//订单异步回调地址
	public static final String order_returnurl = "http://203.0.113.1/order_returnurl";//订单同步回调地址
	
	public static final String park_notifyurl = "http://203.0.113.1/park_notifyurl";//停车异步回调地址
	public static final String park_returnurl = "http://203.0.113.1/park_returnurl";//停车同步回调地址
	
	public static final String property_notifyurl = "http://203.0.113.1/property_notifyurl";//物业异步回调地址
	public static final String property_returnurl = "http://203.0.113.1/property_returnurl";//物业同步回调地址
}
