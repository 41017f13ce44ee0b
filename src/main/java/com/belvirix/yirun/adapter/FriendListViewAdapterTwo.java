/*
 * Binds each post in listItems to a forum_list_item row for a CircleOfFriendsFragment list:
 * avatar, name, text, time, type tag, image grid, replies, and the like, reply and delete buttons.
 * getView reuses rows through a ViewHold stored in the view's tag, and each button's tag points
 * back to that holder so its listener can reach the row. Like and unlike change the post and the
 * button at once, then call BBKFriendsService through an AsyncExecutor; doBackgroundTask sends the
 * request and doForegroundTask undoes the change on a network error. Delete asks for confirmation
 * and removes the post only after the server answers with state "0000".
 */
package com.belvirix.yirun.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.activity.PicHuaDongActivity;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.belvirix.yirun.fragment.CircleOfFriendsFragment;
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

/**
 * 朋友圈(帖子)
 */
public class FriendListViewAdapterTwo extends BaseAdapter {
	/**
	 * Supplies the activity for inflating, image loading, toasts and starting the picture screen,
	 * and receives reply taps through listViewscroll.
	 */
	private CircleOfFriendsFragment fragment;
	private LayoutInflater listContainer;// 视图容器
	/**
	 * The same list object the caller passed in, so the delete path removes from the caller's
	 * list, and a caller that changes it must call notifyDataSetChanged.
	 */
	public List<BBKFriends.ResultsList> listItems;// 帖子数据集合

	public FriendListViewAdapterTwo(CircleOfFriendsFragment fragment,
			List<BBKFriends.ResultsList> articleList) {
		this.fragment = fragment;
		this.listContainer = LayoutInflater.from(fragment.getActivity());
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

	/**
	 * Holder of the row bound last; the listeners do not read this field but take their holder
	 * from the clicked button's tag.
	 */
	ViewHold viewHold = null;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A null view means there is no row to recycle, so a new one is inflated and its holder is
		// filled by InjectUtils from the @BindID ids.
		if (view == null) {
			view = listContainer.inflate(R.layout.forum_list_item, null);
			viewHold = new ViewHold();
			InjectUtils.injectView(viewHold, view);
			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}
		// A recycled row changes position, so the holder keeps the current one; the like and
		// delete requests use the post bound here, bbs, since the holder may show another row by
		// the time they end.
		viewHold.position = position;
		final BBKFriends.ResultsList bbs = (BBKFriends.ResultsList) getItem(position);
		// Rows with no avatar URL show the placeholder, so a recycled row does not keep the
		// previous post's avatar.
		if (!StringUtils.isEmpty(bbs.photoFull)) {
			ZImgLoaders.with(fragment.getActivity()).prepare()
					.load(bbs.photoFull + "_50").into(viewHold.avatar).start();
		} else {
			viewHold.avatar.setImageResource(R.drawable.loadingpic);
		}
		viewHold.friends_name.setText(bbs.nickName);
		viewHold.committee_content.setText(bbs.content);
		// A char plus a String concatenates rather than adding numbers, so with heartCount "5" the
		// label is that character followed by "(5)".
		viewHold.zan_btn.setText('\u8D5E' + "(" + bbs.heartCount + ")");
		// The default drawable and colour are set on every bind so a recycled row does not keep
		// the previous post's look.
		viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.activity_friend_zan, 0, 0, 0);
		viewHold.zan_btn.setTextColor(view.getResources().getColor(
				R.color.main_head_text));
		viewHold.iszan = false;
		// isHeart must be non-null; "0" sets iszan and uses friend_zan_mis with the main_head
		// colour, while any other value keeps the defaults.
		if (bbs.isHeart.equals("0")) {
			viewHold.iszan = true;
			viewHold.zan_btn.setTextColor(view.getResources().getColor(
					R.color.main_head));
			viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.friend_zan_mis, 0, 0, 0);
		}
		viewHold.zan_btn.setTag(viewHold);
		viewHold.zan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 赞
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (viewHold.zan_btn == v) {
					// With iszan true, a tap sets isHeart to "1", adds one and sends
					// praiseFriendsInfo; otherwise it sets "0", subtracts one and sends
					// cancelPraiseFriendsInfo. heartCount must parse as an int, e.g. "5" becomes
					// "6", or parseInt throws.
					if (viewHold.zan_btn == v && viewHold.iszan) {
						viewHold.iszan = false;
						// The button stays unclickable until doForegroundTask runs, so a second
						// tap cannot start another request for the same post.
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.activity_friend_zan, 0, 0, 0);
						viewHold.zan_btn.setTextColor(fragment.getResources()
								.getColor(R.color.main_head_text));
						bbs.isHeart = "1";
						bbs.heartCount = String.valueOf(Integer.parseInt(bbs.heartCount) + 1);
						viewHold.zan_btn.setText('\u8D5E' + "("
								+ bbs.heartCount
								+ ")");
						new AsyncExecutor() {
							private BBKStringResponse result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								// arg1 is 1 only after a NetConnectErrorException, so only then is
								// the change undone, e.g. "6" back to "5"; a server reply whose
								// state is not "0000" shows its msg but keeps the change.
								if (status.arg1 == 1) {
									viewHold.iszan = true;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.friend_zan_mis, 0, 0, 0);
									viewHold.zan_btn.setTextColor(fragment
											.getResources().getColor(
													R.color.main_head));
									bbs.isHeart = "0";
									bbs.heartCount = String.valueOf(Integer.parseInt(bbs.heartCount) - 1);
									viewHold.zan_btn.setText('\u8D5E' + "("
											+ bbs.heartCount
											+ ")");
									// Rebinds the visible rows from the restored post data.
									notifyDataSetChanged();
									NewDataToast.makeText(
											fragment.getActivity(), "点赞失败")
											.show();
								} else if (result != null
										&& !result.header.state
												.equals("0000")) {
									NewDataToast.makeText(fragment.getActivity(),
											result.header.msg).show();
								}
							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									// Runs off the UI thread, for the post that was tapped.
									AppContext appContext = (AppContext) AppContext
											.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									result = friendsService
											.praiseFriendsInfo(
													bbs.topicId,
													appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									// Tells doForegroundTask to undo the change; result stays null
									// in this case.
									message.arg1 = 1;
								}
								return message;
							}
						}.execute();
					} else {
						// Same order as the other branch: the post and button change first, and
						// the cancel request follows.
						viewHold.iszan = true;
						viewHold.zan_btn.setClickable(false);
						viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.friend_zan_mis, 0, 0, 0);
						viewHold.zan_btn.setTextColor(fragment.getResources()
								.getColor(R.color.main_head));
						bbs.isHeart = "0";
						bbs.heartCount = String.valueOf(Integer.parseInt(bbs.heartCount) - 1);
						viewHold.zan_btn.setText('\u8D5E' + "("
								+ bbs.heartCount
								+ ")");
						new AsyncExecutor() {
							private BBKStringResponse result;

							@Override
							public void doForegroundTask(Message status) {
								viewHold.zan_btn.setClickable(true);
								// On a network error this restores isHeart "1" and adds the one
								// back; this path shows no failure toast.
								if (status.arg1 == 1) {
									viewHold.iszan = false;
									viewHold.zan_btn.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.activity_friend_zan, 0, 0, 0);
									viewHold.zan_btn.setTextColor(fragment
											.getResources().getColor(
													R.color.main_head_text));
									bbs.isHeart = "1";
									bbs.heartCount = String.valueOf(Integer.parseInt(bbs.heartCount) + 1);
									viewHold.zan_btn.setText('\u8D5E' + "("
											+ bbs.heartCount
											+ ")");
									notifyDataSetChanged();
								} else {
									if (result != null
											&& !result.header.state
													.equals("0000")) {
										NewDataToast.makeText(
												fragment.getActivity(),
												result.header.msg)
												.show();
									}
								}
							}

							@Override
							public Message doBackgroundTask() {
								Message message = new Message();
								try {
									AppContext appContext = (AppContext) AppContext
											.getInstance();
									BBKFriendsService friendsService = new BBKFriendsService();
									result = friendsService
											.cancelPraiseFriendsInfo(
													bbs.topicId,
													appContext.user.regUserId);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									message.arg1 = 1;
								}
								return message;
							}
						}.execute();
					}
				}
			}
		});
		// starttimeStamp is turned into display text by StringUtils.getStandardDate.
		viewHold.committee_time.setText(StringUtils
				.getStandardDate(bbs.starttimeStamp));
		viewHold.committee_tag.setText("[" + bbs.typeName + "]");
		// imgList must be non-null; an empty list clears the grid adapter so a recycled row shows
		// no old images, otherwise a new NewFriendGridAdapter is made on each bind.
		if (bbs.imgList.size() > 0) {
			viewHold.img_gridview.setAdapter(new NewFriendGridAdapter(fragment
					.getActivity(), bbs.imgList));
		} else {
			viewHold.img_gridview.setAdapter(null);
		}
		// Cleared first because rows are reused; without it, replies from earlier posts would stay
		// in this row.
		viewHold.lin_huifu.removeAllViews();
		if (bbs.replyList != null && bbs.replyList.size() > 0) {
			for (int i = 0; i < bbs.replyList.size(); i++) {
				// One TextView per reply: the styled name and colon from textColor, then the
				// content appended in the view's own 14sp size.
				TextView textView_dt = new TextView(fragment.getActivity());
				textColor(textView_dt, bbs.replyList.get(i).nickName + ":");
				textView_dt.append(bbs.replyList.get(i).replyContent);
				textView_dt.setTextSize(14);
				viewHold.lin_huifu.addView(textView_dt);
			}
		}
		viewHold.img_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Collects the full URL of every image in the post, so PicHuaDongActivity
						// gets the whole set plus the tapped index as position.
						ArrayList<String> bigpic = new ArrayList<String>();
						for (int i = 0; i < bbs.imgList.size(); i++) {
							bigpic.add(bbs.imgList.get(i).imgUrlFull);
						}
						Intent intent = new Intent();
						intent.setClass(fragment.getActivity(),
								PicHuaDongActivity.class);
						intent.putStringArrayListExtra("picList", bigpic);
						intent.putExtra("position", position);
						fragment.startActivity(intent);
					}
				});
		viewHold.hf_btn.setTag(viewHold);
		viewHold.hf_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 评论
				ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.hf_btn) {
					// Reads position from the holder at tap time, so it matches the post the row
					// shows now.
					fragment.listViewscroll(viewHold.position,
							listItems.get(viewHold.position).topicId);
				}
			}
		});
		AppContext appContext = (AppContext) AppContext.getInstance();
		// The delete button shows only on posts whose regUserId equals the signed-in user's;
		// regUserId must be non-null.
		if (!bbs.regUserId.equals(appContext.user.regUserId)) {
			viewHold.delete_btn.setVisibility(View.GONE);
		} else {
			viewHold.delete_btn.setVisibility(View.VISIBLE);
		}
		viewHold.delete_btn.setTag(viewHold);
		viewHold.delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 删除
				final ViewHold viewHold = (ViewHold) v.getTag();
				if (v == viewHold.delete_btn) {
					// Confirmation dialog: the left button starts the delete, and the right one
					// closes it with no listener.
					DialogBuildUtils
							.with()
							.createHintDialog(fragment.getActivity())
							.setTitle("提示:")
							.setMessage("是否删除该帖子?")
							.setLeftButton("删除", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AsyncExecutor() {
										private BBKStringResponse result;
										@Override
										public void doForegroundTask(
												Message status) {
											// The item is removed only when the server state is
											// "0000"; on a network error result stays null
											// and the list is not changed.
											if (result != null
													&& result.header.state
															.equals("0000")) {
												// Removes the post that was tapped, wherever it
												// is in the list by now.
												listItems.remove(bbs);
												notifyDataSetChanged();
											}
										}

										@Override
										public Message doBackgroundTask() {
											try {
												BBKFriendsService friendsService = new BBKFriendsService();
												// On NetConnectErrorException the error toast is
												// shown and result stays null, so nothing is
												// removed.
												result = friendsService.delTopicInfo(bbs.topicId);
											} catch (NetConnectErrorException e) {
												e.showErrorToast();
											}
											return new Message();
										}
									}.execute();
								}
							}).setRigthButton("取消", null).create().show();
				}
			}
		});
		return view;
	}

	/*
	 * 动态回复
	 */
	public void textColor(TextView textView_dt, String name) {
		// Both spans cover only the name, with SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later
		// keeps the TextView's own colour and size.
		SpannableStringBuilder ssb_dt = new SpannableStringBuilder(name);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(
				Color.parseColor("#22AA13"));
		ssb_dt.setSpan(greenSpan, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With one argument AbsoluteSizeSpan takes pixels, so the name is 33px at any screen
		// density, while the rest of the text uses setTextSize(14) in sp.
		AbsoluteSizeSpan textSize_dt = new AbsoluteSizeSpan(33);
		ssb_dt.setSpan(textSize_dt, 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView_dt.setText(ssb_dt);
	}

	/**
	 * 优化UI控件。
	 */
	private class ViewHold {
		/**
		 * These fields are filled by InjectUtils.injectView from the ids when a row is inflated.
		 */
		@BindID(id = R.id.avatar)
		RoundImageView avatar;
		@BindID(id = R.id.friends_name)
		TextView friends_name;
		@BindID(id = R.id.committee_time)
		TextView committee_time;
		@BindID(id = R.id.committee_content)
		TextView committee_content;
		@BindID(id = R.id.committee_tag)
		TextView committee_tag;
		@BindID(id = R.id.zan_btn)
		Button zan_btn;
		@BindID(id = R.id.hf_btn)
		Button hf_btn;
		@BindID(id = R.id.delete_btn)
		Button delete_btn; // 帖子删除
		@BindID(id = R.id.lin_huifu)
		LinearLayout lin_huifu;
		@BindID(id = R.id.img_gridview)
		ScrollGridView img_gridview;
		@BindID(id = R.id.hf_et)
		private LinearLayout hf_et;
		@BindID(id = R.id.commit_btn)
		private Button commit_btn;
		@BindID(id = R.id.huf_etext)
		private EditText huf_etext;
		/**
		 * Row index, set on each bind and read by the reply listener.
		 */
		int position;
		/**
		 * Set on bind from isHeart and flipped by taps; it decides whether the next tap sends a
		 * like or a cancel.
		 */
		boolean iszan;
	}
}
