/*
 * Holds an address reply: a status Header plus a list of address records whose fields are all
 * strings.
 */
package com.belvirix.yirun.bean;

import java.util.List;

public class Address {

	public Header header;

	public List<Data> data;

	public class Data {

		public String regUserId;
		public String phone;
		public String receivingUserName;
		public String addressId;
		public String receivingAddress;

	}

}
