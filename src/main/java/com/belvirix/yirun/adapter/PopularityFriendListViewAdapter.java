/*
 * Binds a list of friend posts from PopularityFriendsActivity to recycled rows, showing avatar,
 * name, content, time, tag, images, replies and a like button. getView reads each ResultsList
 * item, fills the ViewHold kept in the row's tag, and attaches click handlers that capture that
 * item. Like, unlike and delete run through AsyncExecutor: doBackgroundTask calls
 * BBKFriendsService, then doForegroundTask updates the row and the item. The like state and count
 * change on the item before the request and are put back if it throws NetConnectErrorException. A
 * post leaves listItems only after the server answers with state "0000".
 */
package com.belvirix.yirun.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.PicHuaDongActivity;
import com.belvirix.yirun.activity.PopularityFriendsActivity;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKFriends.ResultsList;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.net.service.BBKFriendsService;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.AsyncExecutor;
import com.lanrilor.util.InjectUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopularityFriendListViewAdapter extends BaseAdapter {

	private PopularityFriendsActivity context;
	/**
	 * The list passed in by the activity; getCount reads its size and delete removes from it, so
	 * it must not be null.
	 */
	public List<ResultsList> listItems;
	private LayoutInflater listContainer;
	/**
	 * Holder of the row bound most recently in getView; the click handlers read their own holder
	 * from the clicked view's tag instead.
	 */
	ViewHold viewHold=null;
	public PopularityFriendListViewAdapter(PopularityFriendsActivity activity,List<ResultsList> articleList) {

		this.context = activity;
		this.listContainer = LayoutInflater.from(activity);
		this.listItems = articleList;
	}
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView==null)
		{
			convertView = listContainer.inflate(R.layout.forum_list_item, null);
			viewHold=new ViewHold();
			InjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		}
		else
		{
			viewHold=(ViewHold) convertView.getTag();
		}
		// The position is kept in the holder because recycled rows reuse the holder; the like and
		// delete requests use the post bound here, bbs, since the holder may show another row by
		// the time they end.
		viewHold.position=position;

		final ResultsList bbs = (ResultsList) getItem(position);
		// The avatar URL gets "_50" appended; an empty photoFull shows the loading placeholder,
		// which also replaces an avatar left behind by a recycled row.
		if(!StringUtils.isEmpty(bbs.photoFull)){
			ZImgLoaders.with(context).prepare().placeHoldImg(R.drawable.loadingpic).load(bbs.photoFull+"_50").into(viewHold.avatar).start();
		}else{
			viewHold.avatar.setImageResource(R.drawable.loadingpic);
		}
		viewHold.friends_name.setText(bbs.nickName);
	
		
		viewHold.committee_content.setText(bbs.content);
			
		// The button is first reset to its default look with iszan false, because a recycled row
		// may still show the other state.
		viewHold.zan_btn  .setText("赞("+bbs.heartCount+")");
		viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan,0,0,0);
		Resources r = convertView.getResources();
		viewHold.zan_btn  .setTextColor(r.getColor(R.color.main_head_text));
		viewHold.iszan=false;
		// isHeart "0" puts the button in the state where a tap sends a like (iszan true); any
		// other value makes a tap send an unlike.
		if(bbs.isHeart.equals("0")){
			viewHold.iszan=true;
			viewHold.zan_btn.setTextColor(r.getColor(R.color.main_head));
			viewHold.zan_btn  .setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis,0,0,0);
		}
		

		// The holder is stored on the button so the handler finds this row's views from the
		// clicked view.
		viewHold.zan_btn.setTag(viewHold);
		viewHold.zan_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View V)
			{
				final ViewHold viewHold=  (ViewHold) V.getTag();
				if (viewHold.zan_btn==V)
				{
					// Optimistic like: heartCount "5" becomes "6" and the text "赞(6)" before the
					// request goes out. The button stays unclickable until doForegroundTask runs,
					// so a second tap cannot send a second request. heartCount must parse as an
					// int or parseInt throws.
					if (viewHold.zan_btn==V&&viewHold.iszan)
					{
						viewHold.iszan=false;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan,0,0,0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head_text));

						bbs.isHeart="1";
						bbs.heartCount=Integer.parseInt(bbs.heartCount)+1+"";
						
						viewHold.zan_btn.setText("赞("+bbs.heartCount+")");
						
						new AsyncExecutor() {
							private  BBKStringResponse result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								// arg1 is 1 only when the request threw; the item goes back to
								// isHeart "0" and one less, so "6" returns to "5", and the list is
								// refreshed. A reply whose state is not "0000" only shows its
								// message and keeps the changed count.
								if(status.arg1==1)
								{
									viewHold.iszan=true;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis,0,0,0);
									viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
									bbs.isHeart="0";
									bbs.heartCount=Integer.parseInt(bbs.heartCount)-1+"";
									viewHold.zan_btn.setText("赞("+bbs.heartCount+")");
									notifyDataSetChanged();
									NewDataToast.makeText(context, "点赞失败").show();
									return;
								} else if (result != null
										&& !result.header.state.equals("0000")) {
									NewDataToast.makeText(context,
											result.header.msg).show();
									return;
								}
							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext appContext=(AppContext) AppContext.getInstance();
									BBKFriendsService friendsService=new BBKFriendsService();
									// result is read afterwards by doForegroundTask of the same
									// executor.
									result = friendsService.praiseFriendsInfo(bbs.topicId,appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									message.arg1 = 1;
									return message;
								}
								return message;
							}
						}.execute();
					}
					else
					{
						// Unlike mirrors like: a count of "6" shows "赞(5)" at once and is set back
						// to "6" if the request throws.
						viewHold.iszan=true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.friend_zan_mis,0,0,0);
						viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head));
						bbs.isHeart="0";
						bbs.heartCount=Integer.parseInt(bbs.heartCount)-1+"";
						viewHold.zan_btn.setText("赞("+bbs.heartCount+")");
						new AsyncExecutor() {

							private  BBKStringResponse result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								if(status.arg1==1)
								{
									viewHold.iszan=false;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_friend_zan,0,0,0);
									viewHold.zan_btn.setTextColor(context.getResources().getColor(R.color.main_head_text));
									bbs.isHeart="1";
									bbs.heartCount=Integer.parseInt(bbs.heartCount)+1+"";
									viewHold.zan_btn.setText("赞("+bbs.heartCount+")");
									notifyDataSetChanged();
									return;
								} else if (result != null
										&& !result.header.state.equals("0000")) {
									NewDataToast.makeText(context,
											result.header.msg).show();
									return;
								}
							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext appContext=(AppContext) AppContext.getInstance();
									BBKFriendsService friendsService=new BBKFriendsService();
									result = friendsService.cancelPraiseFriendsInfo(bbs.topicId,appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									message.arg1 = 1;
									return message;
								}
								return message;
							}
						}.execute();
					}
				}

			}
		});
		
		
		viewHold.committee_time.setText(StringUtils.getStandardDate(bbs.starttimeStamp));
		// The type name is shown in square brackets.
		viewHold.committee_tag.setText("["+bbs.typeName+"]");
		
			// Setting the adapter to null when there are no images clears images left over from a
			// recycled row.
			if(bbs.imgList!=null&&bbs.imgList.size()>0){
				viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(context, bbs.imgList));
			}else{
				viewHold.img_gridview.setAdapter(null);
			}
			
			// Replies are rebuilt on each bind: old views are cleared, then one TextView per reply
			// gets the nickname styled by textColor and the reply text appended. replyList must
			// not be null.
			viewHold.lin_huifu.removeAllViews();
			if (bbs.replyList.size()>0) {
				for (int i = 0; i < bbs.replyList.size(); i++) {
					TextView tv=new TextView(context);
					textColor(tv, bbs.replyList.get(i).nickName+":");
					tv.append(bbs.replyList.get(i).replyContent);
					tv.setTextSize(14);
					viewHold.lin_huifu.addView(tv);
				}
			}
			viewHold.img_gridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int itemPosition, long id) {
					ArrayList<String> picList = new ArrayList<String>();
					
					// picList holds every image URL of the post, so the viewer gets the whole set,
					// not just the tapped one.
					for (int i = 0; i < bbs.imgList.size(); i++) {
						picList.add(bbs.imgList.get(i).imgUrlFull);
					}
					
					Intent intent = new Intent();
					intent.setClass(context, PicHuaDongActivity.class);
					intent.putStringArrayListExtra("picList", picList);
					// The extra passes the position of the image that was tapped.
					intent.putExtra("position", itemPosition);
					context.startActivity(intent);
				}
			});
			viewHold.hf_btn.setTag(viewHold);
			viewHold.hf_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View V) {
					ViewHold viewHold=(ViewHold) V.getTag();
					if (V==viewHold.hf_btn) {
						// The scroll call uses the holder's position, which getView updates on
						// each bind, and reads topicId from listItems at that position.
						context.listViewscroll(viewHold.position,listItems.get(viewHold.position).topicId);
					}
				}
			});
			AppContext app=(AppContext) AppContext.getInstance();
			// The delete button is shown only when the post's regUserId matches the current
			// user's.
			if (!bbs.regUserId.equals(app.user.regUserId)) {
				viewHold.delete_btn.setVisibility(View.GONE);
			}
			else
			{
				viewHold.delete_btn.setVisibility(View.VISIBLE);
			}
			viewHold.delete_btn.setTag(viewHold);
			viewHold.delete_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View V) {
					final ViewHold viewHold=(ViewHold) V.getTag();
					if (V==viewHold.delete_btn) {
						DialogBuildUtils.with().createHintDialog(context).setTitle("提示:").setMessage("是否删除该帖子?")
						.setLeftButton("删除", new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								
								new AsyncExecutor() {
									private BBKStringResponse result;

									@Override
									public void doForegroundTask(Message status) {
										// The post is removed by object, not by position, so the
										// right item goes even if positions have shifted. A thrown
										// request leaves result null and the list unchanged.
										if(result!=null&&result.header.state.equals("0000")){
											listItems.remove(bbs);
											notifyDataSetChanged();
										}
									}

									@Override
									public Message doBackgroundTask() {
										try {
											BBKFriendsService friendsService=new BBKFriendsService();
											result = friendsService.delTopicInfo(bbs.topicId);
										} catch (NetConnectErrorException e) {
											e.showErrorToast();
										}
										return new Message();
									}
								}.execute();
							}
						})
						.setRigthButton("取消", null)
						.create().show();
					}
				}
			});
		return convertView;
	}

	private class ViewHold
	{
		boolean iszan;
		int position;
		@BindID(id=R.id.committee_tag)
		TextView committee_tag;
		@BindID(id=R.id.committee_time)
		TextView committee_time;
		@BindID(id=R.id.zan_btn)
		Button zan_btn;
		@BindID(id=R.id.hf_btn)
		Button hf_btn;
		@BindID(id=R.id.avatar)
		RoundImageView avatar;
		@BindID(id=R.id.committee_content)
		TextView committee_content;
		@BindID(id=R.id.lin_huifu)
		LinearLayout lin_huifu;
		@BindID(id=R.id.img_gridview)
		ScrollGridView img_gridview;
		@BindID(id=R.id.friends_name)
		TextView friends_name;
		@BindID(id=R.id.delete_btn)
		Button delete_btn;
		
	}
	/**
	 * Sets the TextView's text to content coloured #22AA13 and sized 33 px over its whole length.
	 * Text appended later stays unstyled because the spans are exclusive at both ends.
	 */
	public void  textColor(TextView textView,String content)
	{
		SpannableStringBuilder style=new SpannableStringBuilder(content);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#22AA13")), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置文字的颜色
		style.setSpan(new AbsoluteSizeSpan(33), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(style); 
	}
}
