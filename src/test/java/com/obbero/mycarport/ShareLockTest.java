/*
 * Robolectric tests of sharing a carport lock. The first test drives the owner's carport list, the
 * share screen, the contacts picker and the day wheel. It then checks through the server API and
 * ReplacementServer's stored share that the friend got the carport for about two days, and that
 * revoking takes it away again. The second test feeds six contacts and checks their order, their
 * section letters and the side bar jump. Robolectric only records the activities the app starts,
 * so each one is built by hand from the recorded intent, and results are handed back by hand.
 */
package com.obbero.mycarport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.SideBar;
import com.obbero.keepcool.mycarport.ContactsActivity;
import com.obbero.keepcool.mycarport.SharePemissionActivity;
import com.zennovio.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

import server.ReplacementServer;

/**
 * Sharing a lock with a user picked from the phone's contacts, and revoking the share.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class ShareLockTest extends MyCarportTestBase {

	@Test
	public void shareMyLockWithAContactThenRevokeIt() throws Exception {
		String owner = newUser(), friend = newUser();
		// An 11-digit number such as 13808000031 becomes "138 0800-0031" in the contact row, while
		// the later check expects the picker to hand back the plain number.
		contacts(new Object[][] {{"李四", friend.replaceAll("(...)(....)(....)", "$1 $2-$3")}});
		logIn(owner);
		// The carport is created through the server API before the tab opens, so the list loads
		// it. Its id is kept to check the extra that the share screen receives.
		String id = call("stall/addstall", "lock_id", "A4:C1:38:08:00:21", "type", "2", "name", "分享车位",
				"num", "C21", "address", "测试路 21号", "user_name", "").getString("individual_stall_id");
		MainActivity main = openMyCarport();
		row(waitShown(main.getWindow().getDecorView(), "分享车位")).findViewById(R.id.btn_share_pemission).performClick();
		Intent open = started(main, SharePemissionActivity.class);
		assertEquals(id, open.getStringExtra("stall_id"));
		SharePemissionActivity share = Robolectric.buildActivity(SharePemissionActivity.class, open).setup().visible().get();
		View screen = share.getWindow().getDecorView();

		share.findViewById(R.id.rl_permission_person).performClick();
		Intent pick = started(share, ContactsActivity.class);
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().visible().get();
		ListView people = (ListView) contacts.findViewById(R.id.lv_contact);
		// Position 1 is the one contact, because child 0 of this list is not a contact row (the
		// second test reads contacts from child 1).
		people.performItemClick(row(waitShown(people, "李四")), 1, 1);
		assertTrue(contacts.isFinishing());
		// Robolectric does not pass a result between activities built separately, so the picker's
		// result code and intent go to the share screen by hand.
		shadowOf(share).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals(friend, text(share, R.id.tv_permission_person));

		share.findViewById(R.id.rl_permission_time).performClick();
		PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) days.getContentView().findViewById(R.id.wv_option)).setCurrentItem(2);
		// Wheel index 2 is expected to read 2天 once confirmed.
		days.getContentView().findViewById(R.id.tv_pop_confirm).performClick();
		assertEquals("2天", text(share, R.id.tv_pemission_time));
		share.findViewById(R.id.btn_submit_add).performClick();
		waitToast("分享成功");
		View shared = row(waitShown(screen, "李四"));
		assertEquals(friend, text(shared, R.id.tv_phone));

		// The shared user finds the carport in their own list, for two days.
		logIn(friend);
		JSONObject mine = call("stall/individuallist").getJSONArray("list3").getJSONObject(0);
		assertEquals("分享车位", mine.getString("stall_name"));
		long until = (Long) stored("shares", "telephone", friend, "until");
		// until is stored in seconds, and the server's clock runs shift seconds off the wall
		// clock, so both sides are compared on server time. The check allows 60 seconds of slack
		// around 2 × 86400 = 172800.
		long now = System.currentTimeMillis() / 1000 + (Long) read(ReplacementServer.class, null, "shift");
		assertEquals(2 * 86400, until - now, 60);

		// The test logs back in as the owner so that the revoke runs under the owner's login.
		logIn(owner);
		ListView list = (ListView) share.findViewById(R.id.lv_pemission);
		list.performItemClick(shared, 1, 1);
		assertEquals("您确定解除授权吗?", confirm());
		waitToast("解除授权成功");
		assertTrue(shown(screen, "李四").isEmpty());
		logIn(friend);
		assertFalse(call("stall/individuallist").toString().contains("分享车位"));
	}

	@Test
	public void contactsAreSortedByPinyinWithSectionLetters() throws Exception {
		contacts(new Object[][] {{"张三", "13808000031"}, {"李四", "13808000032"}, {"123", "13808000033"},
				{"阿明", "13808000034"}, {"Bob", "13808000035"}, {"刘备", "13808000036"}});
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().visible().get();
		ListView people = (ListView) contacts.findViewById(R.id.lv_contact);
		waitShown(people, "张三");
		String[][] expected = {{"阿明", "A"}, {"Bob", "B"}, {"李四", "L"}, {"刘备", null}, {"张三", "Z"}, {"123", "#"}};
		for (int i = 0; i < expected.length; i++) {
			// The tall screen set by @Config keeps all six rows laid out as children. getChildAt
			// counts only laid-out rows, and child 0 is not a contact.
			View row = people.getChildAt(i + 1);
			assertEquals(expected[i][0], text(row, R.id.tv_name));
			View letter = row.findViewById(R.id.tv_letter);
			// 刘备 follows 李四 in the same L section, so only the first row of a section shows its
			// letter. 123 falls under # and is sorted last.
			assertEquals(expected[i][1] == null ? View.GONE : View.VISIBLE, letter.getVisibility());
			if (expected[i][1] != null) {
				assertEquals(expected[i][1], text(row, R.id.tv_letter));
			}
		}

		SideBar bar = (SideBar) contacts.findViewById(R.id.sideBar);
		// y is the middle of Z's slot, because the bar is split evenly among LETTERS; for example,
		// a 270-pixel bar with 27 entries and a letter at index 25 gives y = 270 × 25.5 / 27 =
		// 255.
		float y = bar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf("Z") + 0.5f) / SideBar.LETTERS.length;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
		// Position 5 is 张三's row: expected index 4 plus the leading non-contact child.
		assertEquals(5, people.getSelectedItemPosition());
	}

	/** The phone's contacts, as the contacts provider gives them. */
	private static void contacts(Object[][] rows) {
		RoboCursor cursor = new RoboCursor();
		// Each row gives the name, then the number, in this column order.
		cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
		cursor.setResults(rows);
		// Any query the app makes on Phone.CONTENT_URI now returns this cursor, whatever its
		// projection or selection.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
	}
}
