/*
 * Wraps the server's topic endpoints as blocking calls that return once the reply has been read.
 * They cover paging through posts, liking and unliking, replying, deleting, listing categories and
 * posting. Each method builds a map of string parameters and sends it by GET or POST to
 * BLConstant.httpPrefix plus a relative path. Every method except findAllTopicType first adds a
 * sign value computed from BLConstant.accessKey and the map. A reply that
 * StringUtils.isNoEmptyAndIsJson rejects yields null, so callers must treat null as failure.
 */
package com.belvirix.yirun.net.service;

import android.util.Log;

import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.bean.BBKTopicType;
import com.lanrilor.net.HttpUtils;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.MD5Utils;
import com.lanrilor.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class BBKFriendsService {
	//查询朋友圈
	public BBKFriends getFriendsInfo(int countPerPages,int pageNumbers){
		String path = BLConstant.httpPrefix + "topic/findTopicInfoByPage.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		// Numbers travel as decimal strings, so countPerPages 10 and pageNumbers 2 are sent as
		// "10" and "2".
		params.put("countPerPages", countPerPages+"");
		params.put("pageNumbers", pageNumbers+"");
		// stateId is fixed at "0" here and in the three-argument list query, but the overload that
		// takes sort omits it.
		params.put("stateId", "0");
		
		// The sign is computed before "sign" is put, so it covers only the paging fields and
		// stateId; a parameter added after this line would go out unsigned.
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);

		String json = HttpUtils.doGet(path, params);
		Log.i("TAG", json);
		BBKFriends result = null;
		// An empty or non-JSON reply leaves result null instead of throwing.
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKFriends.class);
		}
		return result;
	}
	
	//查询朋友圈列表
	public BBKFriends getFriendsInfoList(int countPerPages,int pageNumbers,String userId){
		String path = BLConstant.httpPrefix + "topic/findTopicInfoByPageForApp.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("countPerPages", countPerPages+"");
		params.put("pageNumbers", pageNumbers+"");
		params.put("userId", userId);//用户ID
		params.put("stateId", "0");
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);

		String json = HttpUtils.doGet(path, params);
		Log.i("TAG", json);
		BBKFriends result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKFriends.class);
		}
		return result;
	}
	
	//查询朋友圈列表
	public BBKFriends getFriendsInfoList(int countPerPages,int pageNumbers,String userId,String sort){
		// Same endpoint as the three-argument overload, but sort replaces stateId, so the signed
		// set here is countPerPages, pageNumbers, sort and userId.
		String path = BLConstant.httpPrefix + "topic/findTopicInfoByPageForApp.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("countPerPages", countPerPages+"");
		params.put("pageNumbers", pageNumbers+"");
		params.put("sort", sort);
		params.put("userId", userId);//用户ID
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);

		String json = HttpUtils.doGet(path, params);
		Log.i("TAG", json);
		BBKFriends result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKFriends.class);
		}
		return result;
	}
	//点赞
	public BBKStringResponse praiseFriendsInfo(String topicId,String userId){
		// Like and unlike send the same topicId and userId pair to addTopicHeart and
		// delTopicHeart, and both parse into BBKStringResponse.
		String path = BLConstant.httpPrefix + "topic/addTopicHeart.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("topicId", topicId);//话题ID
		params.put("userId", userId);
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);

		String json = HttpUtils.doGet(path, params);
		Log.i("TAG", json);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;
	}
	
	//取消点赞
	public BBKStringResponse cancelPraiseFriendsInfo(String topicId,String userId){
		String path = BLConstant.httpPrefix + "topic/delTopicHeart.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("topicId", topicId);//话题ID
		params.put("userId", userId);//用户ID
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		String json = HttpUtils.doGet(path, params);
		Log.i("TAG", json);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;		
	}
	
	//新增评论/回复评论
	public BBKStringResponse addTopicReply(String topicId,String userId,String replyContent){
		String path = BLConstant.httpPrefix + "topic/addTopicReply.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("topicId", topicId);
		// The author's id goes under regUserId, not userId as in the like calls, and the reply
		// text itself is part of the signed parameters.
		params.put("regUserId", userId);
		params.put("replyContent", replyContent);
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		// Writes go by POST with a null third argument, while the list and like calls above use
		// GET.
		String json = HttpUtils.doPost(path, params, null);
		Log.i("TAG", json);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;
	}
	
	//删除话题
	public BBKStringResponse delTopicInfo(String topicId){
		String path = BLConstant.httpPrefix + "topic/delTopicInfo.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		// Only topicId is sent and signed; no user id goes with the delete request.
		params.put("topicId", topicId);
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		String json = HttpUtils.doPost(path, params, null);
		Log.i("TAG", json);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;
	}
	
	//查询所有朋友圈类别
	public BBKTopicType findAllTopicType(){
		String path = BLConstant.httpPrefix + "topic/findAllTopicType.htm";
		Map<String, String> params = new HashMap<String, String>();		
		
		// No sign is added here, so this request sends an empty parameter map.
		String json = HttpUtils.doPost(path, params, null);
		Log.i("TAG", json);
		BBKTopicType result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKTopicType.class);
		}
		return result;
	}
	
	//新增话题
	public BBKStringResponse addTopicInfo(String typeId, String content,String userId){
		String path = BLConstant.httpPrefix + "topic/addTopicInfo.htm";
		Map<String, String> params = new HashMap<String, String>();
		
		// All three fields, including the post text, are covered by the sign computed below.
		params.put("typeId", typeId);
		params.put("content", content);
		params.put("userId", userId);
		
		String sign = MD5Utils.getMd5(BLConstant.accessKey, params);
		params.put("sign", sign);
		
		String json = HttpUtils.doPost(path, params, null);
		System.out.println("theiii:"+json);
		BBKStringResponse result = null;
		if (StringUtils.isNoEmptyAndIsJson(json)) {
			result = BeanUtils.json2Bean(json, BBKStringResponse.class);
		}
		return result;
	}
	
}
