/*
 * Shows the logged-in user's friend-circle feed as a list, lets them reply to a post inline, and
 * opens the popularity and new-post screens. getData and the pull-to-refresh listener both fetch
 * page one of up to 20 posts into the shared friendsData in doBackgroundTask, then in
 * doForegroundTask bind it to an adapter created only once. A reply starts with listViewscroll,
 * which records the target post and shows the reply bar. The commit button then appends the reply
 * locally and rolls it back if the server call fails. With no user logged in, a bottom popup
 * offering login or registration is shown instead of loading.
 */
package com.belvirix.yirun.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.PopularityFriendsActivity;
import com.belvirix.yirun.activity.PostActivity;
import com.belvirix.yirun.activity.RegistrationActivity;
import com.belvirix.yirun.adapter.FriendListViewAdapterTwo;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.net.service.BBKFriendsService;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.StringUtils;

/**
 * 
 * 项目名称：yirun
 * 类名称：CircleOfFriendsFragment
 * 类描述：<b>朋友圈</b>
 *
 */
public class CircleOfFriendsFragment extends ZDevFragment{
	@BindID(id=R.id.huf_etext)
	private EditText huf_etext;
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id=R.id.activity_list)
	private ZDevListView activity_list;
	@BindID(id=R.id.commit_btn)
	private Button commit_btn;
	@BindID(id=R.id.count)
	private TextView count;
	@BindID(id=R.id.renqi_btn)
	private TextView renqi_btn;
	@BindID(id=R.id.post_btn)
	private TextView post_btn;
	@BindID(id=R.id.hf_et)
	private LinearLayout hf_et;
	/**
	 * Page size sent to the server, and also the end-of-feed threshold: a page with fewer items,
	 * say 12, means every post is already shown.
	 */
	private int countPerPages=20;
	/**
	 * Never changed in this class, so every fetch and refresh asks for the first page only.
	 */
	private int pageNumbers=1;
	private Dialog progressDialog;
	/**
	 * Latest server response, written by the background fetches and read when results are shown;
	 * replies are added to and removed from its lists in place.
	 */
	private BBKFriends friendsData=null;
	private FriendListViewAdapterTwo adapter=null;
	/**
	 * Starts true and is cleared at the start of getData; nothing in this class sets it again, so
	 * a later reloadIfNeeded fetches only if outside code sets it back to true.
	 */
	public boolean needsReload=true;
	/**
	 * Index of the post being replied to, with its topic id below; both are set by listViewscroll
	 * and read when the commit button is pressed.
	 */
	private int position;
	private String  topicId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_circleoffriends;
	}
	@Override
	public void initData() {
		// Built here before any fetch, because getData shows and dismisses this dialog; touching
		// outside it does not dismiss it.
		progressDialog=DialogBuildUtils.with().createProgressDialog(getActivity()).setMessage("正在加载").create();
		progressDialog.setCanceledOnTouchOutside(false);
		
		AppContext appContext=(AppContext) AppContext.getInstance();
		// With no logged-in user, offer login or registration instead of fetching, since the
		// request needs the user's regUserId.
		if(appContext.user==null){
			PopupWindows popWindows=new PopupWindows(getActivity());
			popWindows.showAtLocation(activity_list,     
		 			Gravity.BOTTOM, 0, 0);  
		}else{
			getData();
		}
		
		
	}
	
	/**
	 * 重新进入当前界面
	 */
	public void reloadIfNeeded(){
		if(needsReload){
			getData();
		}
	}

	/**
	 * 请求网络
	 */
	private void getData() {
		needsReload=false;
		progressDialog.show();
		new AsyncExecutor() {
			@Override
			public void doForegroundTask(Message status) {
				progressDialog.dismiss();
				// Success needs a parsed response whose header state is "0000"; a fetch that
				// throws leaves friendsData as it was, so null here means nothing has been loaded
				// yet.
				if(friendsData!=null&&friendsData.header.state.equals("0000")){

					// An empty feed is recognised either by a totalPage of "0" or by an empty
					// result list, and gets a hint dialog instead.
					if(!"0".equals(friendsData.data.totalPage)&&friendsData.data.resultsList.size()>0){
						count.setText("共"+friendsData.data.totalRecord+"条朋友圈动态");
						if (adapter==null) {
							adapter=new FriendListViewAdapterTwo(CircleOfFriendsFragment.this, friendsData.data.resultsList);
						    activity_list.setAdapter(adapter);
						    // Fewer than countPerPages items, e.g. 7 of 20, means the whole feed
						    // fits on one page, so the list footer is marked finished.
						    if(friendsData.data.resultsList.size()<countPerPages){
					        	activity_list.finishedLoad("已显示全部");
					        }
						}else{
							// Later loads swap the existing adapter's list and redraw it rather
							// than building a new adapter.
							adapter.listItems=friendsData.data.resultsList;
							adapter.notifyDataSetChanged();
							if(friendsData.data.resultsList.size()<countPerPages){
					        	activity_list.finishedLoad("已显示全部");
					        }
						}
						
					}else{
						DialogBuildUtils.with().createHintDialog(getActivity())
						.setTitle("提示:").setMessage("当前没有朋友圈内容,赶快成为第一个发帖的人吧。")
						.setLeftButton("确定", null).create().show();
					}
				}else{
					NewDataToast.makeErrorText(getActivity(), "加载失败").show();
				}
				
			}
			
			@Override
			public Message doBackgroundTask() {
				try {
					AppContext appContext=(AppContext) AppContext.getInstance();
					BBKFriendsService friendsService=new BBKFriendsService();
					friendsData = friendsService.getFriendsInfoList(countPerPages, pageNumbers,appContext.user.regUserId);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// A blank Message; unlike the refresh and reply tasks, no failure flag is set, so
				// the foreground step judges the outcome only from friendsData.
				return new Message();
			}
		}.execute();
	}


	

	@Override
	public void initViewListener() {
		/**
		 * 滚动监听
		 */
		activity_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state closes the reply bar, restores the main footer and
				// hides the keyboard, undoing what listViewscroll set up.
				hf_et.setVisibility(View.GONE);
				MainActivity activity=(MainActivity) getActivity();
				activity.main_linearlayout_footer.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(huf_etext.getWindowToken(),0); 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		/**
		 * 回复评论
		 */
		commit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank input is ignored; nothing is shown or sent.
				if(!StringUtils.isEmpty(huf_etext.getText().toString())){
					final AppContext appContext=(AppContext) AppContext.getInstance();
					// 发送的帖子、位置和内容，回复框换了帖子或内容也不受影响
					final int position=CircleOfFriendsFragment.this.position;
					final String topicId=CircleOfFriendsFragment.this.topicId;
					final String replyContent=huf_etext.getText().toString();
					// The reply is shown under the post at once with the user's nickname, before
					// the server confirms it.
					BBKFriends.ReplyList reply=friendsData.new ReplyList();
					reply.nickName=appContext.user.nickName;
					reply.replyContent=replyContent;
					friendsData.data.resultsList.get(position).replyList.add(reply);
					adapter.listItems=friendsData.data.resultsList;
					adapter.notifyDataSetChanged();
					new AsyncExecutor() {

						BBKStringResponse result;
						@Override
						public void doForegroundTask(Message status) {
							// arg1 of 1 marks a network exception; the reply added above is the
							// last entry in that post's list, so it is removed and the list
							// redrawn.
							if(status.arg1==1){
								friendsData.data.resultsList.get(position).replyList.remove(friendsData.data.resultsList.get(position).replyList.size()-1);
								adapter.listItems=friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
								NewDataToast.makeText(getActivity(), "发送失败").show();
							}else
							if(result!=null&&result.header.state.equals("0000")){
								huf_etext.setText("");
								hf_et.setVisibility(View.GONE);
								
							}else{
								// On a server rejection or no result, show the server's msg when
								// there is one, then roll back the local reply the same way.
								NewDataToast.makeText(getActivity(), result!=null?result.header.msg:"发送失败").show();
								friendsData.data.resultsList.get(position).replyList.remove(friendsData.data.resultsList.get(position).replyList.size()-1);
								adapter.listItems=friendsData.data.resultsList;
								adapter.notifyDataSetChanged();
							}
						}
						
						@Override
						public Message doBackgroundTask() {
							Message message=new Message();
							try {
								BBKFriendsService friendsService=new BBKFriendsService();
								result=friendsService.addTopicReply(topicId, appContext.user.regUserId, replyContent);
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
								message.arg1=1;
							}
							return message;
						}
					}.execute();
				}
			}
		});
		/**
		 * 大家人气
		 */
		renqi_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PopularityFriendsActivity.class));
			}
		});
		/**
		 * 发帖
		 */
		post_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PostActivity.class));
			}
		});
		
		/**
		 * 下拉刷新控件
		 */
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				final AppContext appContext=(AppContext) AppContext.getInstance();
				// Same login check as initData; the refresh is finished at once so the pull
				// indicator does not stay open.
				if(appContext.user==null){
					PopupWindows popWindows=new PopupWindows(getActivity());
					popWindows.showAtLocation(activity_list,     
				 			Gravity.BOTTOM, 0, 0); 
					pullRefreshView.finishRefresh();
				}else{
				new AsyncExecutor() {
					
					@Override
					public void doForegroundTask(Message status) {
						pullRefreshView.finishRefresh();
						// arg1 is 1 when the fetch failed and friendsData still holds the old list
						if(status.arg1!=1&&friendsData!=null&&friendsData.header.state.equals("0000")){

							// Unlike getData, an empty result here changes nothing and shows no
							// hint.
							if(friendsData.data.resultsList.size()>0){
								count.setText("共"+friendsData.data.totalRecord+"条朋友圈动态");
								if (adapter==null) {
									adapter=new FriendListViewAdapterTwo(CircleOfFriendsFragment.this, friendsData.data.resultsList);
									activity_list.setAdapter(adapter);
									if(friendsData.data.resultsList.size()<countPerPages){
							        	activity_list.finishedLoad("已显示全部");
							        }
								}else{
									adapter.listItems=friendsData.data.resultsList;
									adapter.notifyDataSetChanged();
									// The success toast appears only when the list was already
									// showing, not on the first bind.
									NewDataToast.makeSuccessText(getActivity(), "刷新成功").show();
								}
							}
						}
					}
					
					@Override
					public Message doBackgroundTask() {
						Message message=new Message();
						try {
							AppContext appContext=(AppContext) AppContext.getInstance();
							BBKFriendsService friendsService=new BBKFriendsService();
							friendsData = friendsService.getFriendsInfoList(countPerPages, pageNumbers,appContext.user.regUserId);
						} catch (NetConnectErrorException e) {
							e.showErrorToast();
							message.arg1=1;
						}
						return message;
					}
				}.execute();
			}
			}
		});
	}

	/**
	 * 编辑点击时界面上移
	 * @param position
	 */
	public void listViewscroll(int position,String topicId) {
		// Stores the target post for the commit button, swaps the main footer for the reply bar,
		// forces the keyboard open and scrolls the list to that post; position must index
		// friendsData's current result list, which the log line reads.
		this.position=position;
		Log.i("TAG", position+""+friendsData.data.resultsList.get(position).replyList.size());
		this.topicId=topicId;
		 MainActivity activity=(MainActivity) getActivity();
		 activity.toggleFooter();
		 hf_et.setFocusable(true);
		 hf_et.requestFocusFromTouch();
		 hf_et.setFocusableInTouchMode(true);
		 hf_et.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(huf_etext,InputMethodManager.SHOW_FORCED);
		activity_list.setSelection(position);
		hf_et.setVisibility(View.VISIBLE);
		huf_etext.requestFocus();
	}
	
	
	/**
	 * Bottom popup with login, register and cancel buttons; as an inner class it can call the
	 * fragment's startActivity and getActivity, and each button dismisses the popup after its
	 * action.
	 */
	public class PopupWindows extends PopupWindow {  
		private Context mContext;
		  
        public PopupWindows(Context mContext) { 
        	this.mContext=mContext;
             
            View view = View .inflate(mContext, R.layout.infor_choice_type_pop, null);  
      
            setWidth(LayoutParams.FILL_PARENT);  
            setHeight(LayoutParams.WRAP_CONTENT);  
            // A background drawable is needed for setOutsideTouchable to dismiss the popup on
            // touches outside it.
            setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
            setFocusable(true);  
            setOutsideTouchable(true);  
            setContentView(view);  
            setAnimationStyle(R.style.PopupAnimation);
            Button loginBtn = (Button) view .findViewById(R.id.item_popupwindows_camera);  
            Button registerBtn = (Button) view  
                    .findViewById(R.id.item_popupwindows_Photo);  
            Button cancelBtn = (Button) view  
                    .findViewById(R.id.item_popupwindows_cancel);  
            loginBtn.setOnClickListener(new View.OnClickListener() {  
      
                public void onClick(View v) {  
                	startActivity(new Intent(getActivity(), LoginActivity.class));
                    dismiss();  
                }  
            });  
            registerBtn.setOnClickListener(new View.OnClickListener() {  
                  
                public void onClick(View v) {  
                    startActivity(new Intent(getActivity(), RegistrationActivity.class));
                    dismiss();  
                }  
            });  
            cancelBtn.setOnClickListener(new View.OnClickListener() {  
      
                public void onClick(View v) {  
                    dismiss();  
                }  
            });  
  
        }
    }  
}
