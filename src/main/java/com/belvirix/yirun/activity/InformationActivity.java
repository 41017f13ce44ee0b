/*
 * Shows a paged news list with pull-down refresh, scroll-to-end loading and an image carousel.
 * initData shows a loading dialog and fetches page 1. A pull-down reloads the carousel and page 1,
 * and reaching the end of the list requests the next page and appends it. All three paths share
 * page, information and adapter: the adapter's list is information.data.resultsList, and the item
 * click indexes that same list to build a detail URL opened in OnlineBuyActivity. Pages hold 20
 * items, and a page shorter than that marks the list as fully loaded.
 */
package com.belvirix.yirun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.yirun.R;
import com.belvirix.yirun.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.yirun.adapter.InformationListAdapter;
import com.belvirix.yirun.bean.Advertisement;
import com.belvirix.yirun.bean.Information;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

import java.util.List;

/*
 * 
 * 资讯
 */
public class InformationActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.activity_list)
	private ZDevListView inform_listView;
	private LinearLayout contentView;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	private ActivitiesImgFlowAdapter adAdapter;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;

	private Dialog loadingDialog;

	/**
	 * One-based number of the last page requested; load more raises it before sending and lowers
	 * it again when that page fails.
	 */
	private int page = 1;
	/**
	 * The list the adapter shows and the item click reads; it is replaced only by getData or by a
	 * successful refresh.
	 */
	private Information information; // 资讯实体类
	/**
	 * Holds only the most recent load-more page, whose items are appended to information's list.
	 */
	private Information information_pull; // 上刷新实体类
	private InformationListAdapter adapter = null;

	@Override
	public int initLayoutView() {
		return R.layout.activity_information;
	}

	@Override
	public void initData() {
		head_title.setText("资讯");

		loadingDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("请稍后...").create();
		loadingDialog.show();

		getData();
	}

	/**
	 * 请求轮播图
	 */
	private void loadAds() {
		// Fetches the carousel ads and is called only from the pull-down refresh. An empty data
		// list leaves the carousel unchanged, and a parsed reply with a non-"0000" state shows its
		// header.msg.
		ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
				InformationActivity.this, "http://203.0.113.10/apiAppInfo/findAdInfoList.htm");
		getRequest.setValue("typeId", "1142925990953200");
		getRequest.setValue("timeCon", "1");
		getRequest.setSign("YOUR_SIGN_KEY");
		getRequest.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", response);
				Advertisement advertisement = BeanUtils
						.json2Bean(response, Advertisement.class);
				if (advertisement != null
						&& advertisement.header.state.equals("0000")) {
					if (advertisement.data.size() > 0) {
						doSlide(advertisement.data);
					}
				} else if (advertisement != null) {
					NewDataToast.makeText(InformationActivity.this,
							advertisement.header.msg).show();
				}
			}

			@Override
			public void onFailure() {
				NewDataToast.makeText(InformationActivity.this,
						"加载失败，请重试...").show();
			}
		});
	}

	/**
	 * Rebuilds the carousel from the ad list. The side buffer and the indicator count both equal
	 * the list size, and the indicator is laid out against the screen width read from
	 * DisplayMetrics.
	 */
	private void doSlide(List<Advertisement.Data> advertisementList) {
		adAdapter = new ActivitiesImgFlowAdapter(InformationActivity.this,
				advertisementList);
		main_viewflow.setAdapter(adAdapter);
		main_viewflow.setmSideBuffer(advertisementList.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		main_viewflowindic.setCircleCount(dm.widthPixels,
				advertisementList.size());
		main_viewflow.setFlowIndicator(main_viewflowindic);
		// Slides advance every 5000 ms, but the timer starts only when there are two or more ads,
		// so a single ad stays still.
		main_viewflow.setTimeSpan(5000L);
		main_viewflow.setSelection(0);
		if (advertisementList.size() > 1) {
			main_viewflow.startAutoFlowTimer();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Loads the page held in page (1 on the first call) at 20 items per page; the response
		// replaces information and gets a new adapter.
		ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
				InformationActivity.this, "http://203.0.113.10/apiAppInfo/findNewsInfoByPage.htm");
		getRequest.setValue("pageNumbers", page + "");
		getRequest.setValue("countPerPages", "20");
		getRequest.setSign("YOUR_SIGN_KEY");
		getRequest.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				loadingDialog.dismiss();

				information = BeanUtils.json2Bean(response, Information.class);

				// A reply that parses with a non-"0000" state only closes the dialog; no list and
				// no message are shown.
				if (information != null
						&& information.header.state.equals("0000")) {
					adapter = new InformationListAdapter(
							InformationActivity.this,
							information.data.resultsList);
					inform_listView.setAdapter(adapter);

					// Fewer than 20 items means there is no further page. For example, 13 items
					// calls finishedLoad, while exactly 20 calls finishedOpen, so scrolling to the
					// end triggers doLoadMoreData.
					if (information.data.resultsList.size() < 20) {
						inform_listView.finishedLoad("");
					} else {
						inform_listView.finishedOpen();
					}
				}

			}

			@Override
			public void onFailure() {
				loadingDialog.dismiss();
				NewDataToast.makeText(InformationActivity.this, "加载失败，请重试...")
						.show();
			}
		});
	}

	@Override
	public void initViewListener() {

		head_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/*
		 * 上啦加载更多
		 */
		inform_listView.setOnLoadMoreListener(new ZDevListView.onLoadMoreListener() {

			@Override
			public void doLoadMoreData(ZDevListView view) {
				// Advanced before the request so the query asks for the next page. Both failure
				// paths below undo it: after page 2 fails, page is 1 again and the next scroll
				// asks for page 2 again.
				page += 1;
				ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
						InformationActivity.this, "http://203.0.113.10/apiAppInfo/findNewsInfoByPage.htm");
				getRequest.setValue("pageNumbers", page + "");
				getRequest.setValue("countPerPages", "20");
				getRequest.setSign("YOUR_SIGN_KEY");
				getRequest.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						loadingDialog.dismiss();
						Log.i("TAG", response);

						information_pull = BeanUtils.json2Bean(response,
								Information.class);

						if (information_pull != null
								&& information_pull.header.state
										.equals("0000")) {

							// adapter.resultsList is information.data.resultsList, so one
							// addAll appends the page once.
							adapter.resultsList
									.addAll(information_pull.data.resultsList);
							adapter.notifyDataSetChanged();

							// 本页不足一页时不再加载
							if (information_pull.data.resultsList.size() < 20) {
								inform_listView.finishedLoad("");
							}

						} else {
							// Also reached when the body does not parse, since information_pull is
							// then null.
							page -= 1;
						}

					}

					@Override
					public void onFailure() {
						page -= 1;
						loadingDialog.dismiss();
						NewDataToast.makeText(InformationActivity.this,
								"加载失败，请重试...").show();
					}
				});
			}
		});

		/*
		 * 下拉更新数据
		 */
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {

				loadAds(); // 重新加载轮播图

				// Reset before the request is sent, so the next load more after this refresh asks
				// for page 2.
				page = 1; // 重置为第一页

				ZHttpGetRequest getRequest = ZRequestCreator.creatorGet(
						InformationActivity.this, "http://203.0.113.10/apiAppInfo/findNewsInfoByPage.htm");
				getRequest.setValue("pageNumbers", page + "");
				getRequest.setValue("countPerPages", "20");
				getRequest.setSign("YOUR_SIGN_KEY");
				getRequest.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						pullRefreshView.finishRefresh();

						// 刷新失败时保留原列表对应的数据
						Information refreshed = BeanUtils.json2Bean(response,
								Information.class);

						if (refreshed != null
								&& refreshed.header.state.equals("0000")) {
							information = refreshed;

							NewDataToast.makeSuccessText(
									InformationActivity.this, "刷新成功").show();

							// adapter is still null when the first getData failed, so the refresh
							// creates it instead of updating it.
							if (adapter == null) {
								adapter = new InformationListAdapter(
										InformationActivity.this,
										information.data.resultsList);
								inform_listView.setAdapter(adapter);
							} else {
								// Points the adapter at the new list so that later load-more
								// appends and item clicks work on the same list that information
								// holds.
								adapter.resultsList = information.data.resultsList;
								adapter.notifyDataSetChanged();
							}

							if (information.data.resultsList.size() < 20) {
								inform_listView.finishedLoad("");
							} else {
								inform_listView.finishedOpen();
							}

						}

					}

					@Override
					public void onFailure() {
						pullRefreshView.finishRefresh();
						NewDataToast.makeText(InformationActivity.this,
								"加载失败，请重试...").show();
					}
				});
			}
		});

		/*
		 * 点击详情
		 */
		inform_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(InformationActivity.this,
						OnlineBuyActivity.class);
				intent.putExtra("head_name", "详情");
				// Relies on position matching an index in information.data.resultsList, which
				// holds every appended page, so items from later pages resolve to their own
				// newsId.
				intent.putExtra(
						"url",
						"http://203.0.113.10/app/newsDetail.htm?newsId="
								+ information.data.resultsList.get(position).newsId);
				startActivity(intent);
			}
		});

	}
}
