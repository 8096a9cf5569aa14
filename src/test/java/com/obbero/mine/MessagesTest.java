package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.MessageFinishPayingFragment;
import com.obbero.keepcool.mine.MessageFinishedFragment;
import com.obbero.keepcool.mine.MessageNoPayingFragment;
import com.obbero.keepcool.mine.MyMessageActivity;
import com.obbero.keepcool.mycarport.SharePemissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J31: the lock authorisations I gave and those given to me, with their call and authorise buttons. */
public class MessagesTest extends MineTestBase {

	/** The first row of a tab's list, once the server's reply is in. */
	static View row(MyMessageActivity a, Class<? extends Fragment> type) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				tab = f.getView();
			}
		}
		final ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_message)).getRefreshableView();
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		return list.getChildAt(list.getHeaderViewsCount());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void authorisationsGivenAndReceived() throws Exception {
		String[] rent = rentOut();
		String owner = rent[0], friend = newUser();
		String[] a = auth(owner);
		api("stall/share", a[0], a[1], a[2], a[3], "individual_stall_id", rent[2], "telephone", friend, "name", "小李", "type", "1");

		signIn(owner);
		MyMessageActivity mine = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		View given = row(mine, MessageFinishPayingFragment.class);
		assertEquals("小李", text(given, R.id.tv_nickname));
		assertTrue(text(given, R.id.tv_address).startsWith("紫阳公寓 9栋"));
		given.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		Intent dial = next(mine);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + friend, dial.getDataString());
		given.findViewById(R.id.tv_permission).performClick();
		Intent share = next(mine);
		assertEquals(SharePemissionActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(rent[2], share.getStringExtra("stall_id"));

		mine.findViewById(R.id.tv_no_paying).performClick();
		View readOnly = row(mine, MessageNoPayingFragment.class);
		assertEquals("小李", text(readOnly, R.id.tv_nickname));
		assertFalse(shown(readOnly.findViewById(R.id.ll_btn)));

		signIn(friend);
		MyMessageActivity theirs = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		theirs.findViewById(R.id.tv_finished).performClick();
		View received = row(theirs, MessageFinishedFragment.class);
		assertEquals("酷停用户", text(received, R.id.tv_nickname));
		assertFalse(shown(received.findViewById(R.id.tv_permission)));
		received.findViewById(R.id.tv_contact_phone).performClick();
		confirm();
		assertEquals("tel:" + owner, next(theirs).getDataString());
	}
}
