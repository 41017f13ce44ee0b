package com.lanrilor.bean;

public class AlipayBean {

	public String body; //对一笔交易的具体描述信息
	public String subject; //商品的标题/交易标题/订单标题/订单关键字等
	public String out_trade_no; //商户网站唯一订单号
	public String notify_url; //服务器异步通知页面路径
	public String return_url; //页面跳转同步通知页面路径
	/**
	 * The amount is kept as text, and no number format is checked here.
	 */
	public String total_fee; //总金额	
}
