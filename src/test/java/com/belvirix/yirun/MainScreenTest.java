/*
 * Covers dialogs raised from the main screen: the update check, the call button and the exit
 * prompt. In each dialog the test taps left_button to go ahead and right_button to dismiss, then
 * checks which activity was started or which screens finish. dialogSaying takes the latest dialog
 * and asserts that it is showing and that its message contains the given text.
 */
package com.belvirix.yirun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.belvirix.yirun.activity.LoginActivity;
import com.belvirix.yirun.activity.MainActivity;

/** The update check, calling the shop and leaving the app from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Dialog dialogSaying(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains(text));
		return dialog;
	}

	@Test
	public void newerVersionShowsDialogAndInstallsDownload() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// With the installed versionCode set to 0, the server's version is newer, so the dialog
		// appears on start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).versionCode = 0;
		MainActivity main = main();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Confirming must start an install intent for the downloaded file.
		dialogSaying("美容服务 1.0").findViewById(R.id.left_button).performClick();
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] file = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// The saved file's bytes, read as UTF-8, must equal what the server returns for app-1.apk.
		assertEquals(TestSupport.get("/download/app-1.apk"), new String(file, StandardCharsets.UTF_8));
	}

	@Test
	public void accountTabSaysLatestWhenNoNewerVersion() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.navig_btn_my).performClick();
		// Here the installed version is left as is, so the check from the account tab gives the
		// up-to-date toast and no dialog.
		TestSupport.waitFor(() -> main.findViewById(R.id.setting_address) != null);
		main.findViewById(R.id.setting_address).performClick();
		TestSupport.waitFor(() -> TestSupport.toast() != null);
		assertEquals("已经是最新版本", TestSupport.toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void phoneButtonAsksThenCalls() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.head_service).performClick();
		// Dismissing first must start nothing; only the second, confirmed, tap may place the call.
		dialogSaying("0000-12345678").findViewById(R.id.right_button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.head_service).performClick();
		dialogSaying("0000-12345678").findViewById(R.id.left_button).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		// ACTION_CALL with a tel: Uri for the number in the dialog.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-12345678", call.getDataString());
	}

	@Test
	public void backAsksThenFinishesEveryScreen() throws Exception {
		// A LoginActivity is created first so that the exit can be seen finishing a screen other
		// than main; after a dismiss both must stay alive.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MainActivity main = main();
		main.onBackPressed();
		dialogSaying("退出").findViewById(R.id.right_button).performClick();
		assertFalse(main.isFinishing() || login.isFinishing());
		main.onBackPressed();
		dialogSaying("退出").findViewById(R.id.left_button).performClick();
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}
}
