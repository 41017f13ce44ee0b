/*
 * Sends two signed POST calls for a user id, one fetching the member record and one recording a
 * sign-in. Each reply maps to a bean, or to null when it is empty or not JSON.
 */
package com.belvirix.yirun.net.service;

import com.belvirix.yirun.bean.BBKLoginTotal;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKLoginService {
	
	//根据ID查询会员
	public BBKLoginTotal userInfo(String userId){
		String path = BLConstant.httpPrefix + "apiRegUser/findRegUserInfoByUserId.htm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		
		// The sign covers userId alone, since it is computed before "sign" joins the map.
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		String json = HttpUtils.doPost(path, params,null);
		BBKLoginTotal result = null;
		// A null result cannot tell a failed request apart from an unusable body.
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKLoginTotal.class);
		}
		return result;
	}
	
	//签到
	public BBKStringResponse qiandao(String userId){
		String path = BLConstant.httpPrefix + "integral/signin.htm";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		String json = HttpUtils.doPost(path, params,null);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;
	}
	
}
