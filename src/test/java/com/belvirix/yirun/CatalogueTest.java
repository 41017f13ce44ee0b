/*
 * Opens the category screen for a class id and compares the commodity ids in its grid with what
 * the server returns for the same query, so expectations follow the live data. The sort radio
 * buttons, a failed and then a retried page load on scrolling to the bottom, and the sub-class
 * pager are each driven through the UI. expect polls until the grid adapter holds exactly the
 * expected ids, in order.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvirix.yirun.activity.MakeupActivity;
import com.belvirix.yirun.adapter.MakeupGridAdapter;
import com.belvirix.yirun.bean.CommodityInfoVO;
import com.belvirix.yirun.bean.Cosmetology;
import com.lanrilor.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The catalogue lists, sorts and pages a category's commodities and its sub-classes. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	private static final String MAKEUP = "1143260595553400", NAIL = "1143260574016700";

	@Test
	public void categoryListsSortsAndLoadsTheNextPage() throws Exception {
		MakeupActivity a = open(MAKEUP, "化妆造型");
		assertEquals("化妆造型", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
		// plain has no sort parameter; desc is reused later when the price button is pressed again
		// after another sort.
		List<String> plain = server(MAKEUP, null, 1), desc = server(MAKEUP, "price-desc", 1);
		expect(a, plain);
		click(a, R.id.radioB_xl, server(MAKEUP, "sale_count-desc", 1));
		// Pressing the price button twice flips the order: desc first, then asc, and the two first
		// ids differ.
		click(a, R.id.radioB_jg, desc);
		List<String> asc = server(MAKEUP, "price-asc", 1);
		click(a, R.id.radioB_jg, asc);
		assertNotEquals(desc.get(0), asc.get(0));
		assertEquals(20, adapter(a).getCount());
		ScrollView group = a.findViewById(R.id.gridView_group);
		TestSupport.offline(() -> {
			// Scrolling to the bottom while offline makes the next-page load fail; the test waits
			// for the failure toast before going back online.
			group.scrollTo(0, 100000);
			TestSupport.waitFor(() -> "网络请求失败，请检查网络连接...".equals(TestSupport.toast()));
			return null;
		});
		// View.scrollTo does nothing when the position is unchanged, so the view goes back to the
		// top first and the next scroll to the bottom is a real move that loads page 2 again.
		group.scrollTo(0, 0);
		group.scrollTo(0, 100000);
		asc.addAll(server(MAKEUP, "price-asc", 2));
		// Page 1 holds 20 rows, so 24 means page 2 added 4; expect then checks that the grid shows
		// both pages in order.
		assertEquals(24, asc.size());
		expect(a, asc);
		group.scrollTo(0, 0);
		// After switching sorts, the price button starts again at desc, and scrolling down appends
		// page 2 of that sort only.
		click(a, R.id.radioB_jg, desc);
		click(a, R.id.radioB_zh, plain);
		click(a, R.id.radioB_jg, desc);
		group.scrollTo(0, 100000);
		List<String> more = new ArrayList<String>(desc);
		more.addAll(server(MAKEUP, "price-desc", 2));
		expect(a, more);
	}

	@Test
	public void subClassesShowOnPagesOfEightAndATapListsTheTappedOne() throws Exception {
		MakeupActivity a = open(NAIL, "美甲");
		ViewPager pager = (ViewPager) a.findViewById(R.id.myviewpager);
		// Waits for both pager pages to exist; the sub-classes split as 8 on the first page and 2
		// on the second.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
		assertEquals(2, pager.getAdapter().getCount());
		GridView first = (GridView) pager.getChildAt(0), second = (GridView) pager.getChildAt(1);
		assertEquals(8, first.getAdapter().getCount());
		assertEquals(2, second.getAdapter().getCount());
		pager.setCurrentItem(1);
		tap(second, 0);
		expect(a, server("1143300000000109", null, 1));
		pager.setCurrentItem(0);
		tap(first, 1);
		expect(a, server("1143300000000102", null, 1));
		pager.setCurrentItem(1);
		// This sub-class has no commodities, so the grid is hidden and the footer shows the empty
		// text.
		tap(second, 1);
		TestSupport.waitFor(() -> a.findViewById(R.id.gridView_l).getVisibility() == View.GONE);
		assertEquals("暂时还没有商品", ((TextView) a.findViewById(com.lanrilor.framework.R.id.footer_loadMoreButton))
				.getText().toString());
	}

	private static MakeupActivity open(String classId, String title) {
		Intent intent = new Intent().putExtra("classId", classId).putExtra("title", title);
		return Robolectric.buildActivity(MakeupActivity.class, intent).setup().get();
	}

	private static void click(MakeupActivity a, int radio, List<String> ids) throws Exception {
		a.findViewById(radio).performClick();
		expect(a, ids);
	}

	private static MakeupGridAdapter adapter(MakeupActivity a) {
		return (MakeupGridAdapter) ((GridView) a.findViewById(R.id.gridView_l)).getAdapter();
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void expect(MakeupActivity a, List<String> ids) throws Exception {
		TestSupport.waitFor(() -> adapter(a) != null && ids(adapter(a).resultsList).equals(ids));
	}

	/**
	 * page goes into countPerPages; with 1 the query returns the first 20 rows the screen shows,
	 * and with 2 the rows after them.
	 */
	private static List<String> server(String classId, String sort, int page) throws Exception {
		String json = TestSupport.get("/apiCommodity/findCommodityByPage.htm?classId=" + classId
				+ "&countPerPages=" + page + "&pageNumbers=20" + (sort == null ? "" : "&sort=" + sort));
		return ids(BeanUtils.json2Bean(json, Cosmetology.class).data.resultsList);
	}

	private static List<String> ids(List<CommodityInfoVO> list) {
		List<String> ids = new ArrayList<String>();
		for (CommodityInfoVO vo : list) {
			ids.add(vo.commodityId);
		}
		return ids;
	}
}
