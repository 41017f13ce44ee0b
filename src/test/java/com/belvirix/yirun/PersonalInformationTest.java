/*
 * Tests the personal data screen for newly registered users: showing and saving profile fields,
 * changing the password, and uploading camera and gallery photos. open logs in first, so the built
 * activity sees that user. Saved fields are checked on the server, in memory and in stored JSON
 * alike. For photos, MediaStoreStandIn answers provider calls under the media authority, and each
 * image result is produced here as a JPEG at the path the request names, or at a temp file.
 */
package com.belvirix.yirun;

import static com.belvirix.yirun.RegistrationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.*;

import com.belvirix.yirun.activity.PersonalInformationActivity;
import com.belvirix.yirun.app.AppContext;
import com.belvirix.yirun.bean.LoginUser;
import com.lanrilor.util.BeanUtils;

/** Personal data shows the user, saves changes, changes the password and the photo. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInformationTest {

	/** The device's media store: an image-capture intent with a file: Uri asks it to scan the file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Ignores method and extras and returns a bundle whose EXTRA_STREAM is a file Uri built
		 * from arg as a path.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		/**
		 * Returning true reports the provider as loaded; the other methods return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static PersonalInformationActivity open(String phone, String pw) throws Exception {
		TestSupport.login(phone, pw);
		return Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
	}

	@Test
	public void showsUserAndSavesNicknameAddressAndEmail() throws Exception {
		String phone = newUser("info1234");
		PersonalInformationActivity a = open(phone, "info1234");
		assertEquals(phone, ((TextView) a.findViewById(R.id.user_phone)).getText().toString());
		// The default nickname is the prefix plus the phone from index 7; for an 11-digit number
		// like 13700137000, that is its last four digits, "7000".
		assertEquals("用户" + phone.substring(7), ((TextView) a.findViewById(R.id.user_nickname)).getText().toString());
		type(a, R.id.user_nickname, "小云");
		type(a, R.id.user_address, "西湖路8号");
		type(a, R.id.user_email, "yun@example.com");
		a.findViewById(R.id.commit_btn).performClick();
		TestSupport.waitFor(a::isFinishing);
		AppContext app = (AppContext) AppContext.getInstance();
		LoginUser saved = BeanUtils.json2Bean(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", ""), LoginUser.class);
		// The same three fields are checked on the server's record, the in-memory user and the
		// JSON stored under "user".
		for (LoginUser u : new LoginUser[] { server(app.user.regUserId), app.user, saved })
			assertEquals("小云|西湖路8号|yun@example.com", u.nickName + "|" + u.address + "|" + u.email);
	}

	@Test
	public void passwordChangeNeedsTheOldOne() throws Exception {
		String phone = newUser("pw123456");
		PersonalInformationActivity a = open(phone, "pw123456");
		// Only the new password is given, so the screen refuses locally.
		type(a, R.id.user_new_password, "new12345");
		a.findViewById(R.id.commit_btn).performClick();
		assertEquals("请同时输入旧密码跟新密码", TestSupport.toast());
		type(a, R.id.user_old_password, "wrong123");
		a.findViewById(R.id.commit_btn).performClick();
		// A wrong old password is refused by the server and the screen stays open.
		TestSupport.waitFor(() -> "原密码错误".equals(TestSupport.toast()));
		assertFalse(a.isFinishing());
		type(a, R.id.user_old_password, "pw123456");
		a.findViewById(R.id.commit_btn).performClick();
		TestSupport.waitFor(a::isFinishing);
		assertTrue(canLogin(phone, "new12345"));
		assertFalse(canLogin(phone, "pw123456"));
	}

	@Test
	public void cameraAndGalleryPhotosAreUploadedAndShown() throws Exception {
		// The provider is registered before the activity is built, so it is in place for every
		// later image request.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		PersonalInformationActivity a = open(newUser("pic12345"), "pic12345");
		String id = ((AppContext) AppContext.getInstance()).user.regUserId;
		ImageView portrait = a.findViewById(R.id.user_portrait);
		// w picks the source and is also the image width: 37 means camera and 41 gallery, so the
		// shown bitmap's width proves which image loaded.
		for (int w : new int[] { 37, 41 }) {
			String before = server(id).photoFull;
			portrait.performClick();
			popup().getContentView().findViewById(w == 37 ? R.id.item_popupwindows_camera : R.id.item_popupwindows_Photo).performClick();
			Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(w == 37 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
			Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The camera intent names an output file; the gallery one does not, so a temp file is
			// made and returned as the result's data.
			File jpeg = out != null ? new File(out.getPath()) : File.createTempFile("pick", ".jpg");
			// The output directory may not exist yet, and ImageIO.write needs it.
			jpeg.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(w, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
			// For the camera, the data is null since the photo is already at the agreed path.
			shadowOf(a).receiveResult(asked, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(jpeg)));
			// Done when the server's photoFull differs from before and the portrait holds a bitmap
			// w pixels wide.
			TestSupport.waitFor(() -> !server(id).photoFull.equals(before) && portrait.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == w);
		}
	}
}
