/*
 * Holds a paged reply of friend posts. data carries the paging counts as strings and one page of
 * posts, and each post nests its own image list and reply list. The nested types are non-static
 * inner classes, so code that creates them directly needs an enclosing BBKFriends instance.
 */
package com.belvirix.yirun.bean;

import java.io.Serializable;
import java.util.List;

// BBK朋友详情实体类
public class BBKFriends {

	/**
	 * ImgList is the only type in this file that implements Serializable.
	 */
	public class ImgList implements Serializable {
		private static final long serialVersionUID = 1L;
		public String topicId;
		public String imgUrl;
		public String imgId;
		public String imgUrlFull;
	}

	public class ReplyList {

		public String stateId;
		public String replyTime;
		public String stateName;
		public String topicId;
		public String replyId;
		public String regUserName;
		public String regUserId;
		public String replyContent;
		public String nickName;

	}

	public class ResultsList {
		public String nickName;
		public String topicId;
		public String stateName;
		public List<ImgList> imgList;
		/**
		 * isHeart, heartCount and replyCount arrive as strings, so convert them before counting or
		 * comparing.
		 */
		public String isHeart;
		public String stateId;
		public String cellName;
		public String cellId;
		public String photoFull;
		public String content;
		public String replyCount;
		public String regUserName;
		public String regUserId;
		public String starttime;
		public String typeName;
		public List<ReplyList> replyList;
		public String photo;
		public String starttimeStamp;
		public String heartCount;
		public String typeId;

	}

	public class Data {
		/**
		 * Paging values are strings as well; parse them before any arithmetic, such as comparing
		 * curPageNO with totalPage.
		 */
		public String totalRecord;
		public String pageSize;
		public String totalPage;
		public String curPageNO;

		public List<ResultsList> resultsList;

	}

	public Header header;

	public Data data;

}
