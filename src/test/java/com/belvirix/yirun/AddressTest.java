/*
 * Drives the address list, add and detail screens under Robolectric against the live test server,
 * checking each UI step against the server's own address list for the logged-in user. open logs
 * in, starts the list screen and waits until its asynchronous load shows a seeded row. waitForRow
 * polls the list adapter for a row by address suffix, and save captures the add screen's refusal
 * toast before filling the missing field. One test walks add, edit and delete in order, so each
 * step depends on the server state the step before left; the other opens the list in choosing
 * mode.
 */
package com.belvirix.yirun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.belvirix.yirun.activity.AddressActivity;
import com.belvirix.yirun.activity.AddressDetailActivity;
import com.belvirix.yirun.activity.EstablishAddressActivity;
import com.belvirix.yirun.adapter.AddressListAdapter;

/** The address screens of user 1: list, add, change, delete, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	/**
	 * Server query for the user's addresses; its raw response text is searched to confirm saves
	 * and deletes without going through the UI.
	 */
	private static final String LIST = "/apiOrder/findReceivingAddressList.htm?regUserId=1142000000000001";

	@Test
	public void listsAddsChangesAndDeletes() throws Exception {
		ActivityController<AddressActivity> list = open(false);
		list.get().findViewById(R.id.head_service).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		EstablishAddressActivity e = Robolectric.buildActivity(EstablishAddressActivity.class, add).setup().get();
		// nanoTime makes the street unique, so a row left by an earlier run cannot satisfy the
		// later contains and endsWith checks.
		String street = "t4路" + System.nanoTime() + "号";
		// Fields are filled in this order because the add screen refuses with one toast at a time:
		// name first, then phone, then address; once all three are set, the next tap saves.
		assertEquals("请输入您的姓名", save(e, R.id.receivingUserName, "t4"));
		assertEquals("请输入您的手机号码", save(e, R.id.phone, "13500040001"));
		assertEquals("请输入您的地址", save(e, R.id.receivingAddress, street));
		e.findViewById(R.id.head_service).performClick();
		TestSupport.waitFor(e::isFinishing);
		assertTrue(TestSupport.get(LIST).contains(street));
		// Pausing and resuming makes the list load again, so the newly saved address can appear.
		list.pause().resume();
		int i = waitForRow(list.get(), street);
		ListView rows = (ListView) list.get().findViewById(R.id.order_list);
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		Intent detail = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(AddressDetailActivity.class.getName(), detail.getComponent().getClassName());
		String id = detail.getStringExtra("addressId");
		AddressDetailActivity d = Robolectric.buildActivity(AddressDetailActivity.class, detail).setup().get();
		assertEquals(street, ((EditText) d.findViewById(R.id.receivingAddress)).getText().toString());
		((EditText) d.findViewById(R.id.receivingAddress)).setText(street + "B");
		EditText phone = d.findViewById(R.id.phone);
		phone.setText("13500040002");
		// The phone changes and then returns to its old value, so the field's text changes fire
		// while the saved phone stays the same; the commit button must still be clickable
		// afterwards.
		phone.setText("13500040001");
		assertTrue(d.findViewById(R.id.commit_btn).isClickable());
		d.findViewById(R.id.commit_btn).performClick();
		TestSupport.waitFor(d::isFinishing);
		assertTrue(TestSupport.get(LIST).contains(street + "B"));
		// A fresh detail screen built from the same intent; its header button deletes the address,
		// checked by the id vanishing from the server list.
		AddressDetailActivity d2 = Robolectric.buildActivity(AddressDetailActivity.class, detail).setup().get();
		d2.findViewById(R.id.head_service).performClick();
		TestSupport.waitFor(d2::isFinishing);
		assertFalse(TestSupport.get(LIST).contains(id));
	}

	@Test
	public void openedToChooseReturnsTappedAddress() throws Exception {
		// true sets isChange, which opens the list for picking an address, so a tap finishes with
		// a result instead of opening the detail screen.
		AddressActivity a = open(true).get();
		int i = waitForRow(a, "解放路66号");
		ListView rows = (ListView) a.findViewById(R.id.order_list);
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent chosen = shadowOf(a).getResultIntent();
		assertEquals("杭州市上城区解放路66号", chosen.getStringExtra("receivingAddress"));
		assertEquals("小美", chosen.getStringExtra("receivingUserName"));
		assertEquals("13800138000", chosen.getStringExtra("phone"));
	}

	private static ActivityController<AddressActivity> open(boolean choose) throws Exception {
		TestSupport.login("13800138000", "123456");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("isChange", choose);
		ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class, in).setup();
		waitForRow(c.get(), "文三路100号");
		return c;
	}

	private static int waitForRow(Activity a, String address) throws Exception {
		ListView rows = (ListView) a.findViewById(R.id.order_list);
		// One-element array so the polling lambda can write the index; -1 means not found yet.
		int[] at = {-1};
		TestSupport.waitFor(() -> {
			// The adapter is null until the first load finishes, so the loop is skipped and
			// polling goes on.
			AddressListAdapter adapter = (AddressListAdapter) rows.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Matches by suffix because rows hold full addresses; with duplicates, the last
				// matching index wins.
				if (adapter.resultsList.get(i).receivingAddress.endsWith(address)) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	// Taps 新增, which is refused, and fills the field the refusal asked for.
	private static String save(EstablishAddressActivity e, int field, String value) {
		e.findViewById(R.id.head_service).performClick();
		String refusal = TestSupport.toast();
		((EditText) e.findViewById(field)).setText(value);
		return refusal;
	}
}
