/*
 * Lists the commodities of one category, which arrives in the intent extras classId and title,
 * with sorting, paging and a paged grid of subcategories. getData requests page pageNo with the
 * current sort and classId, replaces the list adapter's rows, and rebuilds the subcategory pages
 * through init when the first row carries a CommodityClassEO list. The load-more listener asks for
 * the next page with the same parameters and appends its rows to the adapter. radioClick and a
 * subcategory tap change sort or classId, reset pageNo to 1 and call getData, so later load-more
 * requests continue from that state.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.MakeupGridAdapter;
import com.belvirix.yirun.adapter.MyGridViewAdapter;
import com.belvirix.yirun.adapter.MyViewPagerAdapter;
import com.belvirix.yirun.bean.CommodityClassEO;
import com.belvirix.yirun.bean.CommodityInfoVO;
import com.belvirix.yirun.bean.Cosmetology;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ScrollGridView;
import com.lanrilor.custom.view.ZDevGridViewGroup;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆营养
 * 
 */
public class MakeupActivity extends ZDevActivity {

	@BindID(id = R.id.head_service)
	private TextView head_service;

	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private Button head_return;

	@BindID(id = R.id.myviewpager)
	private ViewPager mViewPager;

	/**
	 * One ScrollGridView per subcategory page, replaced by a new list on each init call.
	 */
	private ArrayList<GridView> mLists;

	/**
	 * Written by MyOnPageChanger with the selected page; in this class it is only logged.
	 */
	private int index;
	// 和viewPager绑定的适配器
	private MyViewPagerAdapter pagerAdapter;
	// 适配器
	private MakeupGridAdapter gridAdapter;
	@BindID(id = R.id.gridView_l)
	private ScrollGridView gridView_l;
	@BindID(id = R.id.gridView_group)
	private ZDevGridViewGroup gridView_group;
	@BindID(id = R.id.text_bg)
	private TextView text_bg;
	/**
	 * pageNo is the 1-based page sent with each request. pageSize is sent as the page size and is
	 * also the row count below which a page counts as the last one.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	// 进度条
	private Dialog dialog;
	@BindID(id = R.id.radioB_jg)
	private RadioButton radioB_jg;
	private Drawable sortIcon;
	private List<CommodityClassEO> cateList;
	/**
	 * When false no sort parameter is sent, and the server's default order applies; sort only
	 * matters while this is true.
	 */
	private boolean isSort = false;
	private String sort;
	private String classId;
	/**
	 * Holds the next price order. A price tap while false sends price-desc and sets it true; a tap
	 * while true sends price-asc and sets it false. The other two buttons reset it, so the first
	 * price tap after them always sorts descending.
	 */
	private boolean priceSortDesc = false;

	@Override
	public int initLayoutView() {
		return R.layout.activity_makeup;
	}

	@Override
	public void initData() {
		head_service.setText("免责声明");
		// Read before getData because every request sends it, and getData's success path calls
		// classId.equals.
		classId = getIntent().getStringExtra("classId");
		head_title.setText(getIntent().getStringExtra("title"));
		// Created before the first getData call, which shows it; both of getData's callbacks
		// dismiss it, but load-more does not use it.
		dialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载...").create();
		getData();

	}

	@Override
	public void initViewListener() {
		// 打开免责声明界面
		head_service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MakeupActivity.this,
						StatementActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});

		// 关闭当前界面
		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置点击监听
		gridView_l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes gridAdapter.resultsList, which getData replaces and load-more
				// appends to, so it lines up with the rows on screen.
				CommodityInfoVO vo = gridAdapter.resultsList.get(position);
				Intent intent = new Intent(MakeupActivity.this,
						CommodityDetailsActivity.class);
				intent.putExtra("commodityId", vo.commodityId);
				intent.putExtra("shopId", vo.shopId);
				startActivity(intent);
			}
		});

		// 加载监听
		gridView_group
				.setOnLoadMoreListener(new ZDevGridViewGroup.onLoadMoreListener() {

					@Override
					public void doLoadMoreData(GridView gridView) {
						// The page number goes up before the request; a failed request rolls it
						// back, so the next load asks for the same page again.
						pageNo++;
						ZHttpGetRequest getRequest = ZRequestCreator
								.creatorGet(
										MakeupActivity.this,
										"http://203.0.113.10/apiCommodity/findCommodityByPage.htm");
						getRequest.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
						getRequest.setValue("countPerPages",
								String.valueOf(pageNo));
						getRequest.setValue("pageNumbers",
								String.valueOf(pageSize));
						if (isSort) {
							getRequest.setValue("sort", sort);
						}
						getRequest.setValue("classId", classId);
						getRequest.setSign("ACCESS_ID_PLACEHOLDER");
						getRequest.doRequest(new ResponseListener() {

							@Override
							public void onSuccess(String response) {
								Log.i("TAG", response);
								Cosmetology cosmetology = BeanUtils.json2Bean(
										response, Cosmetology.class);
								// A null parse or a state other than "0000" leaves the rows
								// unchanged and neither calls continueListener nor rolls pageNo
								// back.
								if (cosmetology != null
										&& cosmetology.header.state
												.equals("0000")) {
									if (cosmetology.data.resultsList.size() > 0) {
										gridAdapter.resultsList
												.addAll(cosmetology.data.resultsList);
										gridAdapter.notifyDataSetChanged();
										gridView_group.continueListener();
									} else {
										gridView_group.finishedLoad("已显示全部");
									}
									// A page with fewer than pageSize rows is the
									// last one; if it is also empty, finishedLoad gets called a
									// second time.
									if (cosmetology.data.resultsList.size() < pageSize) {
										gridView_group.finishedLoad("已显示全部");
									}

								}
							}

							@Override
							public void onFailure() {
								pageNo--;
								gridView_group.continueListener();
								NewDataToast.makeText(MakeupActivity.this,
										"网络请求失败，请检查网络连接...").show();
							}
						});
					}
				});
	}

	// 单选按钮的点击事件
	public void radioClick(View v) {
		// Each button swaps the icon on the price button, resets to page 1 and reloads. setBounds
		// is needed because setCompoundDrawables draws a drawable with its existing bounds.
		Resources res = getResources();
		switch (v.getId()) {
		case R.id.radioB_zh:
			// 加载综合
			sortIcon = res.getDrawable(R.drawable.pic_1);
			sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(),
					sortIcon.getMinimumHeight());
			radioB_jg.setCompoundDrawables(null, null, sortIcon, null);
			pageNo = 1;
			isSort = false;
			getData();
			priceSortDesc = false;
			break;
		case R.id.radioB_xl:
			// 加载销量
			sortIcon = res.getDrawable(R.drawable.pic_1);
			sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(),
					sortIcon.getMinimumHeight());
			radioB_jg.setCompoundDrawables(null, null, sortIcon, null);
			pageNo = 1;
			isSort = true;
			sort = "sale_count-desc";
			getData();
			priceSortDesc = false;
			break;
		case R.id.radioB_jg:
			// 加载价格
			if (!priceSortDesc) {
				priceSortDesc = true;
				sortIcon = res.getDrawable(R.drawable.pic_2);
				sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(),
						sortIcon.getMinimumHeight());
				radioB_jg.setCompoundDrawables(null, null, sortIcon, null);
				pageNo = 1;
				isSort = true;
				sort = "price-desc";
				getData();
			} else {
				priceSortDesc = false;
				sortIcon = res.getDrawable(R.drawable.pic_3);
				sortIcon.setBounds(0, 0, sortIcon.getMinimumWidth(),
						sortIcon.getMinimumHeight());
				radioB_jg.setCompoundDrawables(null, null, sortIcon, null);
				pageNo = 1;
				isSort = true;
				sort = "price-asc";
				getData();
			}
			break;
		default:
			break;
		}

	}

	// 传递数据源
	public void init() {
		// 每8项分为一页，每页创建一个GridView
		int pageCount = (int) Math.ceil(cateList.size() / (float) MyGridViewAdapter.PAGE_SIZE);
		mLists = new ArrayList<GridView>();
		for (int i = 0; i < pageCount; i++) {
			ScrollGridView gv = new ScrollGridView(this);
			gv.setGravity(Gravity.CENTER);
			gv.setClickable(true);
			gv.setFocusable(true);
			gv.setSelector(R.color.list_normal);
			gv.setPadding(0, 15, 0, 0);
			gv.setNumColumns(3);
			gv.setVerticalSpacing(20);
			// Each page's adapter gets the whole cateList plus its page index i; cutting out that
			// page's items is left to the adapter.
			gv.setAdapter(new MyGridViewAdapter(this, cateList, i));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position is an offset within this page's slice, so the category comes
					// from the tapped grid's own adapter.
					classId = ((CommodityClassEO) parent.getItemAtPosition(position)).classId;
					// A subcategory tap keeps the current sort and isSort and only replaces
					// classId before reloading page 1.
					pageNo = 1;
					getData();
				}
			});

			mLists.add(gv);
		}
		// 设置viewpager的页卡改变时的监听
		mViewPager.setOnPageChangeListener(new MyOnPageChanger());
		// 为viewpager设置适配器
		pagerAdapter = new MyViewPagerAdapter(MakeupActivity.this, mLists);
		mViewPager.setAdapter(pagerAdapter);
	}

	// 监听页卡的改变
	class MyOnPageChanger implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			index = position;
			Log.i("TAG", "当前在第" + index + "页");
		}

	}

	// 获取数据
	private void getData() {
		// Each call reloads from pageNo, which every caller sets to 1 first; the sort, paging and
		// classId parameters match the load-more request.
		dialog.show();
		ZHttpGetRequest getRequest = ZRequestCreator
				.creatorGet(MakeupActivity.this,
						"http://203.0.113.10/apiCommodity/findCommodityByPage.htm");
		getRequest.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		getRequest.setValue("countPerPages",
				String.valueOf(pageNo));
		getRequest.setValue("pageNumbers",
				String.valueOf(pageSize));
		if (isSort) {
			getRequest.setValue("sort", sort);
		}
		getRequest.setValue("classId", classId);
		getRequest.setSign("ACCESS_ID_PLACEHOLDER");
		getRequest.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The grid is made visible and text_bg hidden before the response state is
				// checked, so this happens even for a failed parse.
				text_bg.setVisibility(View.GONE);
				dialog.dismiss();
				Cosmetology cosmetology = BeanUtils.json2Bean(response,
						Cosmetology.class);
				// 设置显示
				gridView_l.setVisibility(View.VISIBLE);
				if (cosmetology != null && cosmetology.header.state.equals("0000")) {
					// 新的第一页，重新允许加载更多
					gridView_group.continueListener();
					// 判断控件是否显示
					if (cosmetology.data.resultsList.size() > 0
							&& cosmetology.data.resultsList.get(0).CommodityClassEO
									.size() > 0) {
						// The subcategories come from the first row of the response, and the
						// ViewPager is rebuilt on every successful reply that carries them.
						cateList = cosmetology.data.resultsList.get(0).CommodityClassEO;
						// 传递数据源
						init();
					} else if (classId.equals("1143260595553400")
							|| classId.equals("1143260584421400")
							|| classId.equals("1143260566727500")) {
						mViewPager.setVisibility(View.GONE);
					}
					// 有商品数据时更新列表
					if (cosmetology.data.resultsList.size() > 0) {

						// The first success creates the adapter. Later ones assign the new list to
						// the adapter, so load-more's addAll then appends to the list taken from
						// this response.
						if (gridAdapter == null) {
							gridAdapter = new MakeupGridAdapter(
									MakeupActivity.this,
									cosmetology.data.resultsList);
							gridView_l.setAdapter(gridAdapter);
						} else {
							gridView_l.setSelection(1);
							gridAdapter.resultsList = cosmetology.data.resultsList;
							gridAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty result on page 1 hides the grid and stops load-more with the
						// empty message in place of the "all shown" text.
						if (pageNo == 1) {
							gridView_l.setVisibility(View.GONE);
							gridView_group.finishedLoad("暂时还没有商品");
						}
					}
					// Fewer than pageSize rows means every item fits on this page, so load-more is
					// switched off.
					if (cosmetology.data.resultsList.size() > 0
							&& cosmetology.data.resultsList.size() < pageSize) {
						gridView_group.finishedLoad("已显示全部");
					}
				}
			}

			@Override
			public void onFailure() {
				// The rows, pageNo and the load-more state stay as they were; only the dialog
				// closes and a toast shows.
				dialog.dismiss();
				NewDataToast.makeText(MakeupActivity.this, "网络请求失败，请检查网络连接...")
						.show();
			}
		});

	}

}
