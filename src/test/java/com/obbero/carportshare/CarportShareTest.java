package com.obbero.carportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.carportshare.CarportSearchActivity;
import com.obbero.keepcool.carportshare.CarportShareClassifyActivity;
import com.obbero.keepcool.carportshare.PersonalCarportActivity;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.VillageDepotBean;
import com.obbero.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Tab 1, shared carports: communities on the map and in a list, search, a community's carports and
 * a carport's page.
 */
public class CarportShareTest extends CarportShareSteps {

	/** The communities as the server has them now. */
	private static List<VillageDepotBean.ListEntity> communities(String action) throws Exception {
		return GsonUtil.GsonToBean(call("kt/" + action, session("longitude", "114.35", "latitude", "30.55")),
				VillageDepotBean.class).getList();
	}

	/** Marker texts (tv_price) as the markers are drawn, caught as marker_layout is inflated. */
	private static List<TextView> catchMarkerTexts(MainActivity main) {
		final List<TextView> texts = new ArrayList<TextView>();
		main.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				if (!name.equals("TextView")) {
					return null;
				}
				TextView view = new TextView(context, attrs);
				if (view.getId() == R.id.tv_price) {
					texts.add(view);
				}
				return view;
			}

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		return texts;
	}

	private MainActivity openTab1() throws Exception {
		login("13900000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_lock_lease).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void mapShowsACommunityMarkerEachAndOpensTheFirstWithFreeStalls() throws Exception {
		login("13900000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<TextView> markerTexts = catchMarkerTexts(main);
		main.findViewById(R.id.rl_lock_lease).performClick();
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return popupWith(R.id.tv_village_name) != null;
			}
		});

		// a marker per community: "空" on the empty icon where no stall is free, else the price
		List<String> shown = new ArrayList<String>(), expected = new ArrayList<String>();
		for (TextView text : markerTexts) {
			int icon = shadowOf(((ImageView) ((ViewGroup) text.getParent()).findViewById(R.id.iv_marker_icon))
					.getDrawable()).getCreatedFromResId();
			if (icon == R.drawable.icon_personal_empty || icon == R.drawable.icon_personal_normal) {
				shown.add(text.getText() + (icon == R.drawable.icon_personal_empty ? " empty" : ""));
			}
		}
		VillageDepotBean.ListEntity first = null;
		for (VillageDepotBean.ListEntity c : communities("communitylist")) {
			boolean empty = c.getStall_num().equals("0");
			expected.add(empty ? "空 empty" : c.getPrice());
			if (first == null && !empty) {
				first = c;
			}
		}
		assertTrue(expected.contains("空 empty"));
		Collections.sort(shown);
		Collections.sort(expected);
		assertEquals(expected, shown);

		// the popup of the first community with free stalls; its tap opens the community
		PopupWindow popup = popupWith(R.id.tv_village_name);
		assertEquals(first.getCommunity_name(), ((TextView) popup.getContentView().findViewById(R.id.tv_village_name)).getText());
		String distance = ((TextView) popup.getContentView().findViewById(R.id.tv_distance)).getText().toString();
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		popup.getContentView().performClick();
		Intent open = started(main, CarportShareClassifyActivity.class);
		assertEquals(first.getCommunity(), open.getStringExtra("community_id"));
		assertEquals(distance, open.getStringExtra("distance") + "米");

		main.getSupportFragmentManager().findFragmentByTag("lockLeaseFragment").getView().findViewById(R.id.tv_search_name).performClick();
		started(main, CarportSearchActivity.class);
	}

	@Test
	public void listSortsByDistanceOrPriceAndOpensACommunity() throws Exception {
		MainActivity main = openTab1();
		main.findViewById(R.id.tv_share_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_carport_share);
		final List<VillageDepotBean.ListEntity> near = communities("communitylist");
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == near.size();
			}
		});
		assertEquals(near.get(0).getCommunity_name(), rowText(list, 0, R.id.tv_carport_name));

		// sort by price: the list is replaced by kt/communityprice's order
		final List<VillageDepotBean.ListEntity> cheap = communities("communityprice");
		assertNotEquals(near.get(0).getCommunity_name(), cheap.get(0).getCommunity_name());
		main.findViewById(R.id.tv_sort).performClick();
		popupWith(R.id.tv_time_sort).getContentView().findViewById(R.id.tv_time_sort).performClick();
		assertEquals("按收费标准排序", ((TextView) main.findViewById(R.id.tv_sort)).getText());
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return rowText(list, 0, R.id.tv_carport_name).equals(cheap.get(0).getCommunity_name());
			}
		});
		assertEquals(cheap.size(), rows(list));

		// pull down: the same page again replaces the rows
		pull(list, true);
		assertTrue(list.isRefreshing());
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		assertEquals(cheap.size(), rows(list));

		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		tapRow(list, 1);
		Intent open = started(main, CarportShareClassifyActivity.class);
		assertEquals(cheap.get(1).getCommunity(), open.getStringExtra("community_id"));
	}

	@Test
	public void searchPagesAndOpensACarport() throws Exception {
		login("13900000001");
		final CarportSearchActivity search = Robolectric.buildActivity(CarportSearchActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.lv_carport_search);
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入搜索名称", ShadowToast.getTextOfLatestToast());

		((TextView) search.findViewById(R.id.et_search_name)).setText("水果湖");
		search.findViewById(R.id.tv_search).performClick();
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) > 0;
			}
		});
		int found = rows(list);
		assertEquals(View.GONE, search.findViewById(R.id.tv_tip).getVisibility());
		assertTrue(rowText(list, 0, R.id.tv_carport_name).startsWith("水果湖小区"));

		// pull up: page 2 (empty) is appended; pull down: page 1 replaces the rows
		for (boolean down : new boolean[]{false, true}) {
			pull(list, down);
			assertTrue(list.isRefreshing());
			locate(new Callable<Boolean>() {
				public Boolean call() {
					return !list.isRefreshing();
				}
			});
			assertEquals(found, rows(list));
		}

		tapRow(list, 0);
		CarPortBean.CarPortDetailBean bean = started(search, PersonalCarportActivity.class).getParcelableExtra("CarPortDetailBean");
		assertEquals(rowText(list, 0, R.id.tv_carport_name), bean.getStall_address());
	}
}
