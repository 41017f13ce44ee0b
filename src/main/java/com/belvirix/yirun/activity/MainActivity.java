/*
 * Shows one of four tab fragments in a single container. radiobuttonClick hides every fragment
 * created so far, then adds the chosen one on first use or shows it again, and sets the header
 * texts for that tab. btnType holds the current tab (1 main, 2 order, 3 friends, 4 my) and
 * passType the tab before it. The order and friends tabs start LoginActivity with request code 2
 * when AppContext has no user. onActivityResult then shows the requested tab, or falls back to the
 * previous one if login produced no user. The shared AppContext flag accountChanged decides
 * whether a fragment that already exists reloads its data.
 */
package com.belvirix.yirun.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.fragment.CircleOfFriendsFragment;
import com.belvirix.yirun.fragment.MainFragment;
import com.belvirix.yirun.fragment.MyFragment;
import com.belvirix.yirun.fragment.OrderFragment;
import com.belvirix.yirun.net.service.BLConstant;
import com.lanrilor.activity.base.ZDevFActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.version.VersionManager;

/**
 * 主界面
 */
public class MainActivity extends ZDevFActivity{
	//标题控件
	@BindID(id=R.id.head_title)
	private TextView head_title;
	//返回标题
	@BindID(id=R.id.head_retrun)
	private TextView head_retrun;
	
	//拨打电话标题
	@BindID(id=R.id.head_service)
	private TextView head_service;

	// 底部单选组件
	@BindID(id = R.id.navig_btn_main)
	private RadioButton navig_btn_main;

	@BindID(id = R.id.navig_btn_order)
	private RadioButton navig_btn_order;

	@BindID(id = R.id.navig_btn_friend)
	private RadioButton navig_btn_friend;
	
	@BindID(id=R.id.navig_btn_my)
	private RadioButton navig_btn_my;

	/**
	 * Assigned in initData; radiobuttonClick and onActivityResult begin transactions on it, so
	 * they depend on initData having run first.
	 */
	private FragmentManager fragmentManager;
	// 容器
	private MainFragment mainFragment = null;
	/**
	 * Each fragment field stays null until its tab is first chosen; hiddenFragment skips the null
	 * ones, so a tab that was never opened is not touched.
	 */
	private CircleOfFriendsFragment friendFragment = null;
	private OrderFragment orderFragment = null;
	private MyFragment myFragment=null;
	//底部控件
	@BindID(id=R.id.main_linearlayout_footer)
	public LinearLayout  main_linearlayout_footer;
	
	/**
	 * Each tab branch copies btnType into passType before overwriting it, so passType is the tab
	 * just left. For example, going from main to order gives passType 1 and btnType 2.
	 */
	private int btnType =1;
	private int passType =1;
	
	/**
	 * Set by the order and friends branches, even when a user exists, and never reset in this
	 * class; onActivityResult acts on request 2 only when it is true.
	 */
	private boolean tabOpenedLogin=false;

	/**
	 * Any state other than VISIBLE, including INVISIBLE, is treated as hidden and becomes VISIBLE.
	 */
	public void toggleFooter() {
		if (main_linearlayout_footer.getVisibility()==View.VISIBLE) {
			main_linearlayout_footer.setVisibility(View.GONE);
		}else {
			main_linearlayout_footer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int initLayoutView() {
		return R.layout.main_activity;
	}

	@Override
	public void initData() {
		fragmentManager=getSupportFragmentManager();
		// The first screen is the main tab, which matches the initial btnType of 1; the show
		// branch only applies if initData runs again after mainFragment exists.
		FragmentTransaction ft = fragmentManager
				.beginTransaction();
		VersionManager.with(this).checkVersion(
				BLConstant.updatePath, false);
		head_retrun.setText("签到");
		if (mainFragment==null) {
			mainFragment=new MainFragment();
			ft.add(R.id.main_content, mainFragment);
		}else {
			ft.show(mainFragment);
		}
		ft.commit();
	}

	public void radiobuttonClick(View v) {
		AppContext app=(AppContext) AppContext.getInstance();
		// All created fragments are hidden before the switch, so after the commit at most the
		// chosen fragment is visible.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hiddenFragment(fragmentTransaction);
		switch (v.getId()) {
		case R.id.navig_btn_main:
			passType=btnType;
			btnType=1;
			head_service.setVisibility(View.VISIBLE);
			head_retrun.setText("签到");
			head_title.setText("");
			if (mainFragment==null) {
				mainFragment=new MainFragment();
				fragmentTransaction.add(R.id.main_content, mainFragment);
			}else {
				fragmentTransaction.show(mainFragment);
			}
			break;

		case R.id.navig_btn_order:
			passType=btnType;
			btnType=2;
			tabOpenedLogin=true;
			head_service.setVisibility(View.GONE);
			head_retrun.setText("");
			head_title.setText("订单");
			// Without a user this transaction adds or shows nothing, so the container stays empty
			// until onActivityResult picks a tab.
			if (app.user==null) {
				Intent intent=new Intent(MainActivity.this,LoginActivity.class);
				startActivityForResult(intent, 2);
			}else {
				// When accountChanged is true and the fragment already exists, it reloads with initData
				// and the flag is cleared; a newly added fragment leaves the flag set.
				if (app.accountChanged) {
					if (orderFragment==null) {
						orderFragment=new OrderFragment();
						fragmentTransaction.add(R.id.main_content, orderFragment);
					}else {
						fragmentTransaction.show(orderFragment);
						orderFragment.initData();
						app.accountChanged=false;
					}
				}else {
					if (orderFragment==null) {
						orderFragment=new OrderFragment();
						fragmentTransaction.add(R.id.main_content, orderFragment);
					}else {
						fragmentTransaction.show(orderFragment);
					}
				}
			}
			break;

		case R.id.navig_btn_friend:
			head_service.setVisibility(View.GONE);
			head_retrun.setText("");
			head_title.setText("朋友圈");
			passType=btnType;
			btnType=3;
			tabOpenedLogin=true;
			if (app.user==null) {
				Intent intent=new Intent(MainActivity.this,LoginActivity.class);
				startActivityForResult(intent, 2);
			}else {
				if (friendFragment==null) {
					friendFragment=new CircleOfFriendsFragment();
					fragmentTransaction.add(R.id.main_content, friendFragment);
				}else {
					// accountChanged sets needsReload before reloadIfNeeded runs, and the flag is cleared whenever the
					// existing fragment is shown.
					if (app.accountChanged) {
						friendFragment.needsReload=true;
					}
					fragmentTransaction.show(friendFragment);
					friendFragment.reloadIfNeeded();
					app.accountChanged=false;
				}
			}
			break;
		case R.id.navig_btn_my:
			passType=btnType;
			// The my tab has no login check; an existing MyFragment gets initButton before it is
			// shown again.
			btnType=4;
			head_service.setVisibility(View.GONE);
			head_retrun.setText("");
			head_title.setText("我的");
			if (myFragment==null) {
				myFragment=new MyFragment();
				fragmentTransaction.add(R.id.main_content, myFragment);
			}else {
				myFragment.initButton();
				fragmentTransaction.show(myFragment);
			}
			break;
		default:
			break;
		}
		// One commit applies the hides together with the add or show; an unmatched id still
		// commits the hides and leaves the container empty.
		fragmentTransaction.commit();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only login results are handled here, meaning request 2 with result code 0; tabOpenedLogin shows
		// that a tab needing login started it.
		if (requestCode==2&&resultCode==0) {
			AppContext app=(AppContext) AppContext.getInstance();
			if (tabOpenedLogin) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				hiddenFragment(fragmentTransaction);
				// Login ended without a user, so the previous tab is restored. Example: main, then
				// order, then back without logging in gives passType 1; main is checked and shown,
				// leaving btnType 1 and passType 2. For 2 and 3 only the radio button is checked,
				// and this transaction adds nothing.
				if (app.user==null) {
					if (passType==1) {
						navig_btn_main.setChecked(true);
						passType=btnType;
						btnType=1;
						head_service.setVisibility(View.VISIBLE);
						head_retrun.setText("签到");
						head_title.setText("");
						if (mainFragment==null) {
							mainFragment=new MainFragment();
							fragmentTransaction.add(R.id.main_content, mainFragment);
						}else {
							fragmentTransaction.show(mainFragment);
						}
					}else if (passType==2) {
						navig_btn_order.setChecked(true);
					}else if (passType==3) {
						navig_btn_friend.setChecked(true);
					}else if (passType==4) {
						navig_btn_my.setChecked(true);
						passType=btnType;
						btnType=4;
						head_service.setVisibility(View.GONE);
						head_retrun.setText("");
						head_title.setText("我的");
						if (myFragment==null) {
							myFragment=new MyFragment();
							fragmentTransaction.add(R.id.main_content, myFragment);
						}else {
							fragmentTransaction.show(myFragment);
						}
					}
					// onActivityResult can run before the activity is resumed, where a plain
					// commit after the state was saved throws IllegalStateException;
					// commitAllowingStateLoss does not throw in that case.
					fragmentTransaction.commitAllowingStateLoss();
				}else {
					// A user now exists, so the tab that asked for login (btnType) is shown; an
					// existing order or friends fragment reloads for the new account.
					if (btnType==2) {
						if (orderFragment==null) {
							orderFragment=new OrderFragment();
							fragmentTransaction.add(R.id.main_content, orderFragment);
						}else {
							fragmentTransaction.show(orderFragment);
							orderFragment.initData();
						}
					}else if (btnType==3) {
						if (friendFragment==null) {
							friendFragment=new CircleOfFriendsFragment();
							fragmentTransaction.add(R.id.main_content, friendFragment);
						}else {
							fragmentTransaction.show(friendFragment);
							friendFragment.needsReload=true;
							friendFragment.reloadIfNeeded();
						}
					}else if (btnType==4) {
						if (myFragment==null) {
							myFragment=new MyFragment();
							fragmentTransaction.add(R.id.main_content, myFragment);
						}else {
							fragmentTransaction.show(myFragment);
						}
					}
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		}
		// This refresh calls getData on orderFragment directly, so that fragment must already have
		// been created.
		if (requestCode==131075 &&resultCode==111) {
			orderFragment.getData();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initViewListener() {
		//显示拨打电话页面
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service header only opens the confirmation dialog; the call itself starts
				// from showPhoneDialog.
				showPhoneDialog("0000-12345678");
			}
		});

		//签到
		head_retrun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the user to login when no user exists and to sign-in otherwise; both use
				// startActivity, so onActivityResult never receives a result from them.
				AppContext appContext=(AppContext) AppContext.getInstance();
				if (appContext.user==null) {
					startActivity(new Intent(MainActivity.this,LoginActivity.class));
				}else {
					startActivity(new Intent(MainActivity.this,SignInActivity.class));
				}
				
			}
		});
	}

	/**
	 * Only the left button places the call, through ACTION_CALL with a tel: URI built from
	 * phoneNumber. ACTION_CALL dials without further confirmation and needs the CALL_PHONE
	 * permission. The right button has a null listener.
	 */
	public void showPhoneDialog(final String phoneNumber) {
		DialogBuildUtils.with().createHintDialog(this)
				.setTitle("提示:")
				.setMessage("是否拨打: " + phoneNumber)
				.setLeftButton("拨打", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:"+phoneNumber));
						startActivity(intent);
					}
				}).setRigthButton("取消", null)
				.create().show();
	}
	
	/**
	 * Queues a hide for each fragment that exists; null fields were never added to the manager, so
	 * they are skipped.
	 */
	private void hiddenFragment(FragmentTransaction fragmentTransaction) {
		if (mainFragment!=null) {
			fragmentTransaction.hide(mainFragment);
		}
		if (friendFragment!=null) {
			fragmentTransaction.hide(friendFragment);
		}
		if (orderFragment!=null) {
			fragmentTransaction.hide(orderFragment);
		}
		if (myFragment!=null) {
			fragmentTransaction.hide(myFragment);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly: it opens a dialog, and only the confirm button
		// calls onTerminate on the AppContext instance.
		DialogBuildUtils.with().createHintDialog(this)
				.setTitle("提示")
				.setMessage("确认是否退出?")
				.setLeftButton("退出", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppContext.getInstance().onTerminate();
					}
				}).setRigthButton("取消", null)
				.create().show();
	}

}
