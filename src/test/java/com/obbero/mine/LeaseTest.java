package com.obbero.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.mine.MyLeaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J22: my carports put up for rent, and taking one off with a long press. */
public class LeaseTest extends MineTestBase {

	@Test
	public void listAndCancelALease() throws Exception {
		String[] rent = rentOut();
		signIn(rent[0]);
		MyLeaseActivity a = Robolectric.buildActivity(MyLeaseActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_mylease)).getRefreshableView();
		waitFor(() -> list.getChildCount() > list.getHeaderViewsCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(((TextView) row.findViewById(R.id.tv_carport_name)).getText().toString().startsWith("紫阳公寓 9栋"));
		assertEquals("时段", ((TextView) row.findViewById(R.id.tv_lease_type)).getText().toString());
		assertEquals("6元/60分钟", ((TextView) row.findViewById(R.id.tv_charge_standard)).getText().toString());

		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		confirm();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> list.getChildCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(0, call("center/rentlist").getJSONArray("list1").length());
	}
}
