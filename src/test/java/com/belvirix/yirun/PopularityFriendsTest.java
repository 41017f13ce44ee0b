/*
 * Tests the popularity list opened from the friends tab, using FriendsTest's helpers for server
 * calls and row lookups. A new topic by FriendsTest.ME is created first and deleted in finally,
 * along with a second topic posted by user 1 mid-test. On that topic the test likes and unlikes
 * online and likes offline, then replies. A pull refresh must bring in the second topic, and grid
 * taps on PICTURED open the picture viewer. assertRowsAsServer compares the count header and row
 * order with the server feed sorted by SORT.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.PicHuaDongActivity;
import com.belvirix.yirun.activity.PopularityFriendsActivity;
import com.belvirix.yirun.bean.BBKFriends;

/** Popularity list from the friends tab: sorted by replies, like, reply, and a refresh that shows new posts. */
@RunWith(RobolectricTestRunner.class)
public class PopularityFriendsTest {
	/**
	 * SORT orders the server feed by reply count, descending, so its rows line up with the
	 * screen's; PICTURED is a topic with images.
	 */
	private static final String SORT = "&sort=replyCount-desc", PICTURED = "1147000000000001";

	private static void assertRowsAsServer(PopularityFriendsActivity pop, ListView list) throws Exception {
		BBKFriends server = FriendsTest.feed(SORT);
		assertEquals("共" + server.data.totalRecord + "条朋友圈动态", ((TextView) pop.findViewById(R.id.count)).getText().toString());
		List<BBKFriends.ResultsList> rows = server.data.resultsList;
		// Footer views are excluded so only topic rows are compared with the server's list.
		assertEquals(rows.size(), list.getCount() - list.getFooterViewsCount());
		for (int i = 0; i < rows.size(); i++) {
			BBKFriends.ResultsList row = (BBKFriends.ResultsList) list.getItemAtPosition(i);
			assertEquals(rows.get(i).topicId, row.topicId);
			// No row may have more replies than the first; counts 5, 3, 3 pass, while 3, 5 fail at
			// the second row.
			assertTrue(Integer.parseInt(row.replyCount) <= Integer.parseInt(rows.get(0).replyCount));
		}
	}

	@Test
	public void sortedByRepliesWithLikeReplyAndRefresh() throws Exception {
		String t = FriendsTest.newTopic(FriendsTest.ME, "t5pop" + System.nanoTime());
		String other = null;
		try {
			MainActivity main = FriendsTest.friendsTab();
			main.findViewById(R.id.renqi_btn).performClick();
			PopularityFriendsActivity pop = Robolectric.buildActivity(PopularityFriendsActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			TextView count = pop.findViewById(R.id.count);
			TestSupport.waitFor(() -> count.getText().toString().startsWith("共"));
			ListView list = pop.findViewById(R.id.activity_list);
			assertRowsAsServer(pop, list);

			// The row item is kept so its isHeart can be checked after the toggles.
			BBKFriends.ResultsList item = (BBKFriends.ResultsList) list.getItemAtPosition(FriendsTest.pos(list, t));
			// Each zan call is checked on the label and the server's heartCount: the first gives
			// 1, the second back to 0.
			assertEquals("赞(1)", FriendsTest.zan(list, t).getText().toString());
			assertEquals("1", FriendsTest.topic(SORT, t).heartCount);
			assertEquals("赞(0)", FriendsTest.zan(list, t).getText().toString());
			assertEquals("0", FriendsTest.topic(SORT, t).heartCount);
			assertEquals("0", item.isHeart);
			// An offline like must show the failure toast and leave isHeart and the label at 0.
			TestSupport.offline(() -> FriendsTest.zan(list, t));
			assertEquals("点赞失败", TestSupport.toast());
			assertEquals("0", item.isHeart);
			assertEquals("赞(0)", FriendsTest.row(list, t).<TextView>findViewById(R.id.zan_btn).getText().toString());

			// The reply box appears, the reply is posted, and the box hides once it is sent.
			FriendsTest.row(list, t).findViewById(R.id.hf_btn).performClick();
			View box = pop.findViewById(R.id.hf_et);
			assertEquals(View.VISIBLE, box.getVisibility());
			((TextView) pop.findViewById(R.id.huf_etext)).setText("t5popreply");
			pop.findViewById(R.id.commit_btn).performClick();
			TestSupport.waitFor(() -> box.getVisibility() == View.GONE);
			assertEquals("1", FriendsTest.topic(SORT, t).replyCount);
			assertTrue(FriendsTest.replies(list, t).contains(":t5popreply"));

			other = FriendsTest.newTopic("1142000000000001", "t5popother" + System.nanoTime());
			// The expected total is read after the new topic is posted but before the pull, so the
			// header changing to it marks the refresh as done.
			String total = "共" + FriendsTest.feed(SORT).data.totalRecord + "条朋友圈动态";
			FriendsTest.pull(pop.findViewById(R.id.pullRefreshView));
			TestSupport.waitFor(() -> count.getText().toString().equals(total));
			assertTrue(FriendsTest.pos(list, other) >= 0);
			assertRowsAsServer(pop, list);

			GridView grid = FriendsTest.row(list, PICTURED).findViewById(R.id.img_gridview);
			for (int i = 0; i < 2; i++) {
				// Each of the first two cells must open the picture viewer with its own position.
				grid.performItemClick(grid.getChildAt(i), i, i);
				assertEquals(i, TestSupport.next(pop, PicHuaDongActivity.class).getIntExtra("position", -1));
			}

			// a row recycled from a post with an avatar to one without, and a delete whose row is recycled
			ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			// A new cell shows PICTURED, and the wait lets its avatar move past the placeholder
			// drawable.
			View cell = adapter.getView(FriendsTest.pos(list, PICTURED), null, list);
			ImageView avatar = cell.findViewById(R.id.avatar);
			TestSupport.waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.loadingpic);
			// Reusing that cell for topic t must reset the avatar to the placeholder instead of
			// keeping PICTURED's.
			adapter.getView(FriendsTest.pos(list, t), cell, list);
			assertEquals(R.drawable.loadingpic, shadowOf(avatar.getDrawable()).getCreatedFromResId());
			FriendsTest.deleteWhileRecycled(list, t, other);
		} finally {
			// Cleanup runs even if an assert fails; other is deleted only if it was created.
			FriendsTest.call("delTopicInfo.htm?topicId=" + t);
			if (other != null) {
				FriendsTest.call("delTopicInfo.htm?topicId=" + other);
			}
		}
	}
}
