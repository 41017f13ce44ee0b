/*
 * Edits the signed-in user's profile held in the app-wide AppContext. Start-up fills the boxes
 * from context.user and leaves the commit button unclickable. Text watchers on the five editable
 * boxes re-run changed() and switch the button's clickability and background. Commit posts the
 * profile to the server; on success code "0000" it copies the edits into context.user, passes that
 * user to modifyInfo and closes. Tapping the portrait picks one image and uploads it, with its own
 * progress dialog.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.InforReturn;
import com.belvirix.yirun.bean.UserPhoto;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.ImgChoiceUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.util.List;

public class PersonalInformationActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.user_portrait)
	private ImageView user_portrait;
	@BindID(id = R.id.user_nickname)
	private EditText user_nickname;
	@BindID(id = R.id.user_phone)
	private TextView user_phone;
	@BindID(id = R.id.user_address)
	private EditText user_address;
	@BindID(id = R.id.user_email)
	private EditText user_email;
	@BindID(id = R.id.user_old_password)
	private EditText user_old_password;
	@BindID(id = R.id.user_new_password)
	private EditText user_new_password;
	/**
	 * The shared application object; its user supplies the starting values and receives the saved
	 * edits.
	 */
	private AppContext context;
	@BindID(id = R.id.commit_btn)
	private Button commit_btn;

	@Override
	public int initLayoutView() {
		return R.layout.activity_my_infor;
	}

	@Override
	public void initData() {
		// This must be assigned before settingUserInfor and changed() run, since both read
		// context.user.
		context = (AppContext) AppContext.getInstance();
		head_title.setText("个人信息");
		// Two progress dialogs are built up front: dialog covers the photo upload and load_dialog
		// covers the profile commit.
		dialog = DialogBuildUtils.with()
				.createProgressDialog(PersonalInformationActivity.this)
				.setMessage("正在修改头像...").create();
		load_dialog = DialogBuildUtils.with()
				.createProgressDialog(PersonalInformationActivity.this)
				.setMessage("正在提交...").create();
		settingUserInfor();
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check passes when both password boxes are empty or both are filled. For
				// example, old "abc" with new empty makes one side empty and one filled, so the
				// else branch asks for both.
				if(StringUtils.isEmpty(user_old_password.getText().toString())&&StringUtils.isEmpty(user_new_password.getText().toString())||!StringUtils.isEmpty(user_old_password.getText().toString())&&!StringUtils.isEmpty(user_new_password.getText().toString())){
					
				
				// An empty nickname stops the request before any dialog is shown.
				if (StringUtils.isEmpty(user_nickname.getText().toString())) {
					NewDataToast.makeText(PersonalInformationActivity.this,
							"昵称不能为空").show();
				} else {
					load_dialog.show();
					ZHttpPostRequest post = ZRequestCreator.creatorPost(
							PersonalInformationActivity.this,
							"http://203.0.113.10/apiRegUser/modiRegUserInfo.htm");
					// regUserId and nickName are always sent. Address, email, old password and new
					// password are added only when non-empty, so a cleared box adds no value.
					post.setPostValue("regUserId", context.user.regUserId);
					post.setPostValue("nickName", user_nickname.getText()
							.toString());
					if (!StringUtils.isEmpty(user_address.getText().toString())) {
						post.setPostValue("address", user_address.getText()
								.toString());
					}
					
					if (!StringUtils.isEmpty(user_email.getText().toString())) {
						post.setPostValue("email", user_email.getText().toString());
					}
					if (!StringUtils.isEmpty(user_old_password.getText().toString())) {
						post.setPostValue("oldPassword", user_old_password.getText().toString());
					}
					
					if (!StringUtils.isEmpty(user_new_password.getText().toString())) {
						post.setPostValue("password", user_new_password.getText().toString());
					}
				
					post.setSign("YOUR_SIGN_KEY");
					post.doRequest(new ResponseListener() {

						@Override
						public void onSuccess(String response) {

							// The dialog is dismissed before parsing, so it closes even when the
							// response does not parse.
							load_dialog.dismiss();
							InforReturn mInforReturn = BeanUtils.json2Bean(
									response, InforReturn.class);
							// A null parse result ends here with no message shown.
							if(mInforReturn!=null){
								// On "0000" the three box texts are copied into context.user and
								// handed to modifyInfo; passwords are not kept locally.
								if (mInforReturn.header.state.equals("0000")) {
									context.user.address = user_address.getText()
											.toString();
									context.user.nickName = user_nickname.getText()
											.toString();
									context.user.email = user_email.getText().toString();
									context.modifyInfo(context.user);
									NewDataToast.makeSuccessText(
											PersonalInformationActivity.this, "修改成功")
											.show();
									finish();
								} else {
									// Any other state shows the server's msg, and the screen stays
									// open.
									NewDataToast.makeText(
											PersonalInformationActivity.this,
											mInforReturn.msg).show();
								}
							}
						}

						@Override
						public void onFailure() {
							// A network failure only closes the dialog, with no message.
							load_dialog.dismiss();
						}
					});
				}
			}else{	
				NewDataToast.makeText(
						PersonalInformationActivity.this,
						"请同时输入旧密码跟新密码").show();	
				}
		}
		});
		// This must follow setOnClickListener, which itself makes the view clickable; the button
		// stays off until a watcher finds changed() true.
		commit_btn.setClickable(false);
	}

	private void settingUserInfor() {
		// These setText calls fill the boxes that changed() later compares against the same
		// context.user fields.
		user_nickname.setText(context.user.nickName);
		user_phone.setText(context.user.mobileNo);
		user_email.setText(context.user.email);
		user_address.setText(context.user.address);
		// The portrait loads only when photoFull is non-empty; otherwise the layout's own image
		// stays.
		if (!StringUtils.isEmpty(context.user.photoFull)) {
			ZImgLoaders.with(this).prepare().load(context.user.photoFull)
					.into(user_portrait).start();
		}
	}

	private Dialog dialog,load_dialog;

	/**
	 * 任一项与保存的不同，或已填写旧密码和6位以上的新密码，才可提交
	 */
	private boolean changed() {
		// && binds tighter than ||, so the password rule is a single term. With old "a" and new
		// "12345" (5 chars) and nothing else edited, the result is false; new "123456" makes it
		// true. A null stored field also counts as changed, because equals(null) is false.
		return !user_nickname.getText().toString().equals(context.user.nickName)
				|| !user_email.getText().toString().equals(context.user.email)
				|| !user_address.getText().toString().equals(context.user.address)
				|| user_old_password.getText().toString().length() > 0
				&& user_new_password.getText().toString().length() > 5;
	}

	@Override
	public void initViewListener() {

		user_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only one image may be chosen, so imgChoiced reads just imgs.get(0).
				ImgChoiceUtils
						.getInstance()
						.setImgChoiceCount(1)
						.setImgChoiceListener(
								new ImgChoiceUtils.ImgChoiceListener() {
									@Override
									public void imgChoiced(List<String> imgs) {
										dialog.show();
										Log.i("TAG", imgs.get(0));
										AppContext member = (AppContext) AppContext
												.getInstance();

										ZHttpPostRequest post = ZRequestCreator
												.creatorPost(
														PersonalInformationActivity.this,
														"http://203.0.113.10/apiRegUser/changeUserPhoto.htm");
										// The chosen file is posted with the user's id, and the
										// progress dialog stays up until either callback runs.
										post.setPostValue("file", new File(
												imgs.get(0)));
										post.setPostValue("regUserId",
												member.user.regUserId);
										post.setSign("YOUR_SIGN_KEY");
										post.doRequest(new ResponseListener() {
											@Override
											public void onSuccess(String response) {
												// The new portrait is shown only when the parse
												// succeeds, the state is "0000" and data is
												// non-empty; otherwise nothing visible happens.
												dialog.dismiss();
												UserPhoto mUserPhoto = BeanUtils
														.json2Bean(response,
																UserPhoto.class);
												if (mUserPhoto != null) {
													if (mUserPhoto.header.state
															.equals("0000")) {
														if (!StringUtils
																.isEmpty(mUserPhoto.data)) {
															ZImgLoaders
																	.with(PersonalInformationActivity.this)
																	.prepare()
																	.load(mUserPhoto.data)
																	.into(user_portrait)
																	.start();
														}
													}

												}
											}

											@Override
											public void onFailure() {
												// A failed upload closes the dialog and shows a
												// toast asking the user to try again.
												dialog.dismiss();
												NewDataToast
														.makeText(
																PersonalInformationActivity.this,
																"提交失败，请重试...")
														.show();
											}
										});
									}

									@Override
									public void cancel() {
									}
								}).doChoiceImg(PersonalInformationActivity.this,
								user_portrait);
			}
		});

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each of the five watchers applies the same rule: changed() true gives the order_buy
		// background and a clickable button, false gives order_buy_miss and no clicks.
		user_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!changed()) {
					commit_btn.setClickable(false);
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy_miss));
				} else {
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy));
					commit_btn.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		user_email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!changed()) {
					commit_btn.setClickable(false);
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy_miss));
				} else {
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy));
					commit_btn.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		user_address.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!changed()) {
					commit_btn.setClickable(false);
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy_miss));
				} else {
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy));
					commit_btn.setClickable(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		user_old_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This is the same rule as the watchers above, with the branches written in the
				// opposite order.
				if (changed()) {
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy));
					commit_btn.setClickable(true);
				} else {
					
					commit_btn.setClickable(false);
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy_miss));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		user_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (changed()) {
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy));
					commit_btn.setClickable(true);
				} else {
					
					commit_btn.setClickable(false);
					commit_btn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.order_buy_miss));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
