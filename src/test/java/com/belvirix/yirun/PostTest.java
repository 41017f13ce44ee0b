/*
 * Drives the new-post screen end to end against the local backend on port 18081. The test opens
 * the post screen from the friends tab and checks that the topic-type spinner matches the server's
 * type list. It then checks that an empty post is refused and that a text post lands in the feed
 * under the chosen type. A second screen, built from the same intent, takes two photos, removes
 * the first through its confirm dialog, and posts the second. The helpers open, takePhoto, send
 * and posted carry each step, and every post uses unique text so posted can find it among other
 * users' topics.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.belvirix.yirun.activity.MainActivity;
import com.belvirix.yirun.activity.PostActivity;
import com.belvirix.yirun.bean.BBKFriends;
import com.belvirix.yirun.bean.BBKTopicType;
import com.lanrilor.util.BeanUtils;

/** New post from the friends tab: server types, empty text refused, text post, picture post, picture removal. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	/**
	 * The topic types load asynchronously, so the screen counts as ready only once the spinner has
	 * an adapter; the type checks and the selection of index 2 below both depend on this wait.
	 */
	private static PostActivity open(Intent intent) throws Exception {
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		Spinner types = post.findViewById(R.id.topicType_spinner);
		TestSupport.waitFor(() -> types.getAdapter() != null);
		return post;
	}

	/** Takes a photo; result is what the camera app hands back, which may be an intent without data. */
	private static void takePhoto(PostActivity post, GridView grid, Intent result) throws Exception {
		// The add-picture cell is the grid's last item, so position count - 1 always reaches it:
		// position 0 when nothing is picked yet, position 1 after one photo.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.pic_btn_pz).performClick();
		// The app reads the photo from the file it named in EXTRA_OUTPUT rather than from the
		// result data, so the JPEG must be written to that path before the result is delivered.
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFFF05A7E);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Passing null and an empty Intent covers both shapes a camera app may return, because
		// neither carries the image.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, result);
	}

	/**
	 * Scans the stateId=0 feed for a topic with exactly this content and fails the test if none is
	 * found; the nanoTime suffix on the content keeps matches to the current run.
	 */
	private static BBKFriends.ResultsList posted(String content) throws Exception {
		for (BBKFriends.ResultsList t : FriendsTest.feed("&stateId=0").data.resultsList) {
			if (t.content.equals(content)) {
				return t;
			}
		}
		throw new AssertionError("not posted: " + content);
	}

	/**
	 * Clicking the header action submits the post; the screen finishing is the signal that the
	 * server accepted it, so the wait fails after 20 s if the post was refused.
	 */
	private static void send(PostActivity post, String content) throws Exception {
		((TextView) post.findViewById(R.id.content_et)).setText(content);
		post.findViewById(R.id.head_service).performClick();
		TestSupport.waitFor(post::isFinishing);
	}

	@Test
	public void typesEmptyTextTextPostAndPicturePost() throws Exception {
		// Registers a media provider under the MediaStore authority so the app's media lookups
		// resolve inside Robolectric.
		Robolectric.setupContentProvider(PersonalInformationTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
		MainActivity main = FriendsTest.friendsTab();
		main.findViewById(R.id.post_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		PostActivity post = open(intent);
		BBKTopicType server = BeanUtils.json2Bean(TestSupport.get("/topic/findAllTopicType.htm"), BBKTopicType.class);
		Spinner types = post.findViewById(R.id.topicType_spinner);
		assertEquals(server.data.size(), types.getCount());
		for (int i = 0; i < server.data.size(); i++) {
			assertEquals(server.data.get(i).typeName, types.getItemAtPosition(i));
		}
		post.findViewById(R.id.head_service).performClick();
		assertEquals("帖子内容不能为空", TestSupport.toast());
		assertFalse(post.isFinishing());

		// setSelection with animate false, followed by idling the looper, delivers the
		// item-selected callback so that the screen records type index 2 before sending.
		types.setSelection(2, false);
		ShadowLooper.idleMainLooper();
		String text = "t5text" + System.nanoTime();
		send(post, text);
		BBKFriends.ResultsList mine = posted(text);
		assertEquals(FriendsTest.ME, mine.regUserId);
		assertEquals(server.data.get(2).typeId, mine.typeId);
		assertEquals(0, mine.imgList.size());

		// Reuses the intent from the main screen to get a fresh post screen with an empty picture
		// grid.
		PostActivity picture = open(intent);
		GridView grid = picture.findViewById(R.id.friend_post_gv);
		takePhoto(picture, grid, null);
		// Two cells: the taken photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());
		// The long-click listener is called directly on cell 0, and left_button in the dialog it
		// opens confirms the removal, leaving only the add cell.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		takePhoto(picture, grid, new Intent());
		String withPicture = "t5picture" + System.nanoTime();
		send(picture, withPicture);
		BBKFriends.ResultsList pictured = posted(withPicture);
		assertEquals(1, pictured.imgList.size());
		// Only the path of the full image URL is fetched from the local backend; a non-empty body
		// shows the upload was stored.
		assertTrue(TestSupport.get(new URL(pictured.imgList.get(0).imgUrlFull).getPath()).length() > 0);
		// Deletes both test topics so later feed checks are not affected by them.
		FriendsTest.call("delTopicInfo.htm?topicId=" + mine.topicId);
		FriendsTest.call("delTopicInfo.htm?topicId=" + pictured.topicId);
	}
}
