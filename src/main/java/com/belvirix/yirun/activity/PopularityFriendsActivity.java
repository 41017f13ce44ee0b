/*
 * Shows a list of friend-circle topics ranked by reply count and lets the user reply to one topic
 * inline. initData creates a progress dialog and starts getData; a background fetch stores the
 * page in friendsData, and the foreground step builds the adapter from it. listViewscroll records
 * which item and topic the reply is for and opens the reply bar; the commit button appends the
 * reply to the list at once, sends it, and removes it again if sending fails. Pull-to-refresh
 * fetches the same page again and swaps it into the existing adapter.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.PopularityFriendListViewAdapter;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.net.service.BBKFriendsService;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.StringUtils;

/***
 * 人气榜
 */
public class PopularityFriendsActivity extends ZDevActivity {
	
	@BindID(id = R.id.activity_list)
	private ZDevListView activity_list;
	
	@BindID(id = R.id.head_return)
	private Button head_return;
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.title)
	private LinearLayout title;
	
	@BindID(id = R.id.count)
	private TextView count;
	
	@BindID(id = R.id.hf_et)
	private LinearLayout hf_et;
	
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	
	
	@BindID(id = R.id.huf_etext)
	private EditText huf_etext;
	
	
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;
	
	/**
	 * Page size for every fetch, and also the threshold for marking the list complete: a first
	 * page with fewer items than this shows the end-of-list text.
	 */
	private int countPerPages = 20;
	private int pageNumbers = 1;
	private Dialog progressDialog;
	/**
	 * Assigned in background tasks and read on the UI thread; null until a fetch returns, and a
	 * fetch that throws leaves the earlier value in place because the assignment is skipped.
	 */
	private BBKFriends friendsData = null;
	
	/**
	 * Created only once, by the first successful non-empty load; after that refreshes and replies
	 * update its listItems and notify it instead.
	 */
	private PopularityFriendListViewAdapter adapter = null;
	
	/**
	 * Index of the item being replied to; set together with topicId by listViewscroll and copied
	 * by the commit handler when a reply is sent.
	 */
	private int position;
	private String topicId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_popfriends;
	}
	
	@Override
	public void initData() {
		head_title.setText("人气榜");
		title.setVisibility(View.GONE);
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
                .setMessage("正在加载").create();
		// The dialog cannot be dismissed by tapping outside; getData's foreground step dismisses
		// it.
		progressDialog.setCanceledOnTouchOutside(false);
		getData();
	}
	
	/***
	 * 获取数据
	 */
	private void getData(){
		// Shown before the task starts and dismissed first thing in doForegroundTask, so it closes
		// whether the fetch succeeded or not.
		progressDialog.show();
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				progressDialog.dismiss();
				// A failed fetch, a state other than "0000" or an empty list leaves the list
				// without an adapter and the count text unchanged; for example 12 results with a
				// page size of 20 fills the list and marks it complete.
				if(friendsData!=null && friendsData.header.state.equals("0000") && friendsData.data.resultsList.size()>0){
					count.setText("共"+friendsData.data.totalRecord+"条朋友圈动态");
					if(adapter==null){
						adapter = new PopularityFriendListViewAdapter(PopularityFriendsActivity.this,friendsData.data.resultsList);
						activity_list.setAdapter(adapter);
						// A first page shorter than a full page means there is nothing further
						// to load.
						if(friendsData.data.resultsList.size()<countPerPages){
							activity_list.finishedLoad("已显示全部");
						}
					}
				}
			}

			@Override
			public Message doBackgroundTask() {
				
				try {
					AppContext appContext = (AppContext) AppContext.getInstance();
					BBKFriendsService friendsService = new BBKFriendsService();
					// Results are requested with the sort key "replyCount-desc"; on a network
					// error only a toast is shown and an empty Message is still returned.
					friendsData = friendsService.getFriendsInfoList(countPerPages, pageNumbers, appContext.user.regUserId, "replyCount-desc");
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return new Message();
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state closes the reply bar and the keyboard, so a reply in
				// progress is hidden as soon as the list moves.
				hf_et.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(huf_etext.getWindowToken(), 0);  
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty input does nothing, so no placeholder reply is ever added.
				if(!StringUtils.isEmpty(huf_etext.getText().toString())){
					final AppContext appContext = (AppContext) AppContext.getInstance();
					// 发送的帖子、位置和内容，回复框换了帖子或内容也不受影响
					final int position = PopularityFriendsActivity.this.position;
					final String topicId = PopularityFriendsActivity.this.topicId;
					final String replyContent = huf_etext.getText().toString();
					/**
					 * 添加一条数据到列表，增加用户体验
					 */
					BBKFriends.ReplyList reply = friendsData.new ReplyList();
					reply.nickName = appContext.user.nickName;
					reply.replyContent = replyContent;
					friendsData.data.resultsList.get(position).replyList.add(reply);
					adapter.listItems = friendsData.data.resultsList;
					adapter.notifyDataSetChanged();
					new AsyncExecutor() {
						BBKStringResponse result;
						@Override
						public void doForegroundTask(Message status) {
							// arg1 is 1 only when the network call threw, so result may
							// still be null on this path.
							if(status.arg1==1){
								/**
								 * 移除发送失败的评论记录
								 */
								friendsData.data.resultsList.get(position).replyList.remove(friendsData.data.resultsList.get(position).replyList.size()-1);
								adapter.listItems = friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
								NewDataToast.makeText(PopularityFriendsActivity.this, "发送失败").show();
							}else{
								// The input is cleared and the bar hidden only when the server
								// accepts the reply; the appended entry stays as the displayed
								// copy.
								if(result!=null && result.header.state.equals("0000")){
									huf_etext.setText("");
									hf_et.setVisibility(View.GONE);
								}else{
									// A rejected reply shows the server's message, or a generic
									// failure text when no response arrived, and then rolls back
									// the appended entry.
									NewDataToast.makeText(PopularityFriendsActivity.this, result != null ? result.header.msg : "发送失败").show();
									/**
									 * 移除发送失败的评论记录
									 */
									friendsData.data.resultsList.get(position).replyList.remove(friendsData.data.resultsList.get(position).replyList.size()-1);
									adapter.listItems = friendsData.data.resultsList;
									adapter.notifyDataSetChanged();
								}
							}
						}

						@Override
						public Message doBackgroundTask() {
							// A new Message has arg1 0, so only the catch block below marks the
							// network-failure path.
							Message message = new Message();
							try {
								BBKFriendsService friendsService = new BBKFriendsService();
								// The text is the one already added to the list, not the field's
								// text now.
								result = friendsService.addTopicReply(topicId,appContext.user.regUserId,replyContent);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								message.arg1 = 1;
							}
							return message;
						}
					}.execute();
				}
			}
		});
		
		
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks for the same pageNumbers and page size as the first load, so the
                // list is replaced rather than extended.
                new AsyncExecutor() {
                    @Override
                    public void doForegroundTask(Message status) {
                    	// Like the first load, but an existing adapter gets the new list; finishRefresh
                    	// is called after it whether the fetch succeeded or not, so the pull
                    	// indicator always closes.
                    	if(friendsData!=null && friendsData.header.state.equals("0000") && friendsData.data.resultsList.size()>0){
        					count.setText("共"+friendsData.data.totalRecord+"条朋友圈动态");
        					if(adapter==null){
        						adapter = new PopularityFriendListViewAdapter(PopularityFriendsActivity.this,friendsData.data.resultsList);
        						activity_list.setAdapter(adapter);
        						if(friendsData.data.resultsList.size()<countPerPages){
        							activity_list.finishedLoad("已显示全部");
        						}
        					}else{
        						// Replacing listItems with the new list drops any reply added
        						// locally since the last fetch unless the server now returns it.
        						adapter.listItems = friendsData.data.resultsList;
        						adapter.notifyDataSetChanged();
        					}
        				}
                    	pullRefreshView.finishRefresh();
                    }
                	
                	 @Override
                     public Message doBackgroundTask() {
                     	
                     	try {
                     		AppContext appContext = (AppContext) AppContext.getInstance();
							BBKFriendsService friendsService = new BBKFriendsService();
							friendsData = friendsService.getFriendsInfoList(countPerPages, pageNumbers,appContext.user.regUserId, "replyCount-desc");
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
						}
						return new Message();
                     }
                	
                }.execute();
            }
        });
		
	}
	
	
	/***
	 * 评论
	 * @param position
	 */
	public void listViewscroll(int position,String topicId){
		// Public entry point that sets the item index and topic id read later by the commit
		// handler; the log line needs friendsData loaded and position within resultsList, or it
		// throws.
		this.position = position;
		Log.i("TAG", position+""+friendsData.data.resultsList.get(position).replyList.size());
		this.topicId = topicId;
		huf_etext.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Focus is requested first so the keyboard targets the reply field.
	    imm.showSoftInput(huf_etext, InputMethodManager.SHOW_FORCED);  
		// Scrolls the list to the item being replied to, then shows the reply bar.
		activity_list.setSelection(position);
		hf_et.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open reply bar and its keyboard; only a second press, with the bar
		// hidden, leaves the screen.
		if(hf_et.getVisibility()==View.VISIBLE){
			hf_et.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(huf_etext.getWindowToken(), 0);  
		}else{
			super.onBackPressed();
		}
	}
}
