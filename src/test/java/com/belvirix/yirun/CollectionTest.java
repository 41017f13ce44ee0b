/*
 * Logs in, opens the collection grid and waits for its adapter, then checks that two seeded
 * commodities are among the collected ids and that tapping one opens its detail screen with its
 * id.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belvirix.yirun.activity.CollectionActivity;
import com.belvirix.yirun.activity.CommodityDetailsActivity;
import com.belvirix.yirun.adapter.MakeupGridAdapter;

/** The collection screen of user 1. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	@Test
	public void listsCollectedCommoditiesAndOpensOne() throws Exception {
		TestSupport.login("13800138000", "123456");
		CollectionActivity a = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView_collection);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		MakeupGridAdapter adapter = (MakeupGridAdapter) grid.getAdapter();
		// Ids are compared as a set because this test does not fix the grid order; the index of
		// the first id is then used to build its cell.
		List<String> ids = adapter.resultsList.stream().map(c -> c.commodityId).collect(Collectors.toList());
		assertTrue(ids.containsAll(Arrays.asList("1144000000000001", "1144000000000012")));
		int i = ids.indexOf("1144000000000001");
		View cell = adapter.getView(i, null, grid);
		// getView builds the cell directly, so its text can be checked without laying out the
		// grid.
		assertEquals("经典法式美甲", ((TextView) cell.findViewById(R.id.commodity_pric)).getText().toString());
		grid.performItemClick(cell, i, i);
		Intent next = TestSupport.next(a, CommodityDetailsActivity.class);
		assertEquals("1144000000000001", next.getStringExtra("commodityId"));
	}
}
