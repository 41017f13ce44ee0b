/*
 * Drives the friends tab of the main screen while creating and removing posts through the server's
 * topic endpoints, and checks the list against the server's feed. Helpers find a post's position
 * and row view, press its like button and wait for the request to end, read its replies, and fake
 * a pull-down gesture to refresh. Tests add their own posts with unique content and delete them
 * afterwards, mostly in finally blocks, so runs do not see each other's posts.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.PicHuaDongActivity;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKStringResponse;
import com.lanrilor.util.BeanUtils;

/** Friends tab: feed, likes, replies, pictures, refresh, delete; like state after unlike and on network failure. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static final String ME = "1142000000000003";

	/**
	 * Logs in, switches to the friends tab and waits until the count header has been filled from
	 * the server.
	 */
	static MainActivity friendsTab() throws Exception {
		TestSupport.login("13700137000", "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navig_btn_friend).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.count) != null
				&& ((TextView) main.findViewById(R.id.count)).getText().toString().startsWith("共"));
		return main;
	}

	static BBKFriends feed(String query) throws Exception {
		return BeanUtils.json2Bean(TestSupport.get("/topic/findTopicInfoByPageForApp.htm?countPerPages=20&pageNumbers=1&userId="
				+ ME + query), BBKFriends.class);
	}

	static BBKFriends.ResultsList topic(String query, String id) throws Exception {
		for (BBKFriends.ResultsList t : feed(query).data.resultsList) {
			if (t.topicId.equals(id)) {
				return t;
			}
		}
		return null;
	}

	static String call(String path) throws Exception {
		// Returns the data field of the response; for addTopicInfo that is the new post's id,
		// which the tests then match against topicId.
		return BeanUtils.json2Bean(TestSupport.get("/topic/" + path), BBKStringResponse.class).data;
	}

	static String newTopic(String user, String content) throws Exception {
		return call("addTopicInfo.htm?typeId=1148000000000001&userId=" + user + "&content=" + content);
	}

	/**
	 * Scans all positions, headers and footers included, and returns -1 when no row holds this
	 * post.
	 */
	static int pos(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof BBKFriends.ResultsList && ((BBKFriends.ResultsList) o).topicId.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	static View row(ListView list, String id) {
		// Lays the list out 30000 pixels tall so that all rows become child views; the child index
		// is the adapter position minus the first visible one.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(30000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 30000);
		return list.getChildAt(pos(list, id) - list.getFirstVisiblePosition());
	}

	static Button zan(ListView list, String id) throws Exception {
		Button b = row(list, id).findViewById(R.id.zan_btn);
		b.performClick();
		// The test takes the button becoming clickable again as the end of the like request, so
		// the caller sees the final state.
		TestSupport.waitFor(() -> b.isClickable());
		return b;
	}

	static void assertLook(Button b, String text, int icon, int color) {
		assertEquals(text, b.getText().toString());
		// Checks the left compound drawable by the resource it was made from, along with the text
		// and text colour.
		assertEquals(icon, shadowOf(b.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(b.getResources().getColor(color), b.getCurrentTextColor());
	}

	static String replies(ListView list, String id) {
		ViewGroup box = row(list, id).findViewById(R.id.lin_huifu);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < box.getChildCount(); i++) {
			// One line per reply view; a post with no replies gives an empty string.
			text.append(((TextView) box.getChildAt(i)).getText()).append('\n');
		}
		return text.toString();
	}

	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Down at y 10, moves to 100 and 1500, then up at 1500, one millisecond apart: a long drag
		// down that triggers the refresh.
		int[] ys = {10, 100, 1500, 1500};
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void feedLikesRepliesPicturesRefreshAndDelete() throws Exception {
		String t = newTopic(ME, "t5feed" + System.nanoTime()), other = newTopic(ME, "t5second" + System.nanoTime());
		MainActivity main = friendsTab();
		BBKFriends server = feed("&stateId=0");
		assertEquals("共" + server.data.totalRecord + "条朋友圈动态", ((TextView) main.findViewById(R.id.count)).getText().toString());
		ListView list = main.findViewById(R.id.activity_list);
		// Footers are not posts, so the list count minus footers must equal the server's page
		// size.
		assertEquals(server.data.resultsList.size(), list.getCount() - list.getFooterViewsCount());

		// Liking and then unliking the new post moves the count from 0 to 1 and back, and the
		// server agrees each time.
		assertEquals("赞(1)", zan(list, t).getText().toString());
		assertEquals("1", topic("&stateId=0", t).heartCount);
		assertEquals("1", topic("&stateId=0", t).isHeart);
		assertEquals("赞(0)", zan(list, t).getText().toString());
		assertEquals("0", topic("&stateId=0", t).heartCount);

		BBKFriends.ResultsList pictured = topic("&stateId=0", "1147000000000001");
		GridView grid = row(list, pictured.topicId).findViewById(R.id.img_gridview);
		// Tapping the second picture opens the viewer with all full-size urls and the tapped index
		// 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = TestSupport.next(main, PicHuaDongActivity.class);
		ArrayList<String> urls = new ArrayList<String>();
		for (BBKFriends.ImgList img : pictured.imgList) {
			urls.add(img.imgUrlFull);
		}
		assertEquals(urls, viewer.getStringArrayListExtra("picList"));
		assertEquals(1, viewer.getIntExtra("position", -1));
		Robolectric.buildActivity(PicHuaDongActivity.class, viewer).setup();

		// A reply added on the server by another user appears only after the pull refresh.
		call("addTopicReply.htm?topicId=" + t + "&regUserId=1142000000000001&replyContent=t5other");
		pull(main.findViewById(R.id.pullRefreshView));
		TestSupport.waitFor(() -> replies(list, t).contains(":t5other"));
		assertEquals("刷新成功", TestSupport.toast());

		row(list, t).findViewById(R.id.hf_btn).performClick();
		View box = main.findViewById(R.id.hf_et);
		assertEquals(View.VISIBLE, box.getVisibility());
		((TextView) main.findViewById(R.id.huf_etext)).setText("t5reply");
		main.findViewById(R.id.commit_btn).performClick();
		TestSupport.waitFor(() -> box.getVisibility() == View.GONE);
		// Two replies: the other user's and the one sent from the box.
		assertEquals("2", topic("&stateId=0", t).replyCount);

		assertEquals(View.GONE, row(list, pictured.topicId).findViewById(R.id.delete_btn).getVisibility());
		deleteWhileRecycled(list, t, other);
		call("delTopicInfo.htm?topicId=" + other);
	}

	/** Opens the delete dialog of a row, lets the row's view be reused for another post, then confirms. */
	static void deleteWhileRecycled(ListView list, String id, String other) throws Exception {
		View row = row(list, id);
		row.findViewById(R.id.delete_btn).performClick();
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(pos(list, other), row, list);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		Thread.sleep(300);
		TestSupport.waitFor(() -> pos(list, id) < 0);
		assertEquals(null, topic("&stateId=0", id));
		assertTrue(pos(list, other) >= 0);
	}

	@Test
	public void failedReplyIsTakenBackFromThePostItWasSentTo() throws Exception {
		String t = newTopic(ME, "t5fail" + System.nanoTime());
		try {
			MainActivity main = friendsTab();
			ListView list = main.findViewById(R.id.activity_list);
			// The other post's replies are saved, so the check after the failure can show they are
			// unchanged.
			String other = replies(list, "1147000000000001");
			row(list, t).findViewById(R.id.hf_btn).performClick();
			((TextView) main.findViewById(R.id.huf_etext)).setText("t5lost");
			TestSupport.offline(() -> {
				main.findViewById(R.id.commit_btn).performClick();
				// Opens the reply box of another post while the failed send is pending, so a
				// rollback that used the currently open post would hit this one.
				row(list, "1147000000000001").findViewById(R.id.hf_btn).performClick();
				TestSupport.waitFor(() -> "发送失败".equals(TestSupport.toast()));
				return null;
			});
			assertEquals("", replies(list, t));
			assertEquals(other, replies(list, "1147000000000001"));
		} finally {
			call("delTopicInfo.htm?topicId=" + t);
		}
	}

	@Test
	public void unlikedLookAfterUnlikeAndRollbackWhenNetworkFails() throws Exception {
		String t = newTopic(ME, "t5like" + System.nanoTime());
		try {
			MainActivity main = friendsTab();
			ListView list = main.findViewById(R.id.activity_list);
			// The item object is kept to check that the list's own data is updated, not only the
			// button.
			BBKFriends.ResultsList item = (BBKFriends.ResultsList) list.getItemAtPosition(pos(list, t));
			zan(list, t);
			zan(list, t);
			assertEquals("0", item.isHeart);
			((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			assertLook(row(list, t).findViewById(R.id.zan_btn), "赞(0)", R.drawable.friend_zan_mis, R.color.main_head);
			zan(list, t);
			assertEquals("1", topic("&stateId=0", t).isHeart);
			zan(list, t);

			Button[] b = new Button[1];
			// Liking offline fails; the button, the item and the server count all return to
			// unliked.
			TestSupport.offline(() -> b[0] = zan(list, t));
			assertLook(b[0], "赞(0)", R.drawable.friend_zan_mis, R.color.main_head);
			assertEquals("点赞失败", TestSupport.toast());
			assertEquals("0", item.isHeart);
			assertEquals("0", topic("&stateId=0", t).heartCount);
		} finally {
			call("delTopicInfo.htm?topicId=" + t);
		}
	}
}
