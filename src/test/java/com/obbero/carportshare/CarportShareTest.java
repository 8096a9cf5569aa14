/*
 * Tab 1 tests against ReplacementServer's data. Expected values come from call() to the same
 * endpoints the screens use and are compared with what the screens render. Marker texts are caught
 * by a LayoutInflater.Factory2 installed before the markers are inflated, then told apart by their
 * icon's resource id. Lists are awaited through locate, so GPS fixes keep arriving while requests
 * run. The last test adds carports in a try whose finally removes them again.
 */
package com.obbero.carportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.carportshare.CarportSearchActivity;
import com.obbero.keepcool.carportshare.CarportShareClassifyActivity;
import com.obbero.keepcool.carportshare.CarportShareMapActivity;
import com.obbero.keepcool.carportshare.PersonalCarportActivity;
import com.obbero.keepcool.mine.OrderPayActivity;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.PersonalCarportBean;
import com.obbero.keepcool.model.VillageDepotBean;
import com.obbero.utils.GsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
		// The request uses a fixed coordinate, and action picks the endpoint, such as
		// communitylist or communityprice, which return the communities in different orders.
		return GsonUtil.GsonToBean(call("kt/" + action, "longitude", "114.35", "latitude", "30.55").toString(),
				VillageDepotBean.class).getList();
	}

	/** The marker texts (tv_price), caught as marker_layout is inflated. */
	private static List<TextView> catchMarkerTexts(Activity main) {
		final List<TextView> texts = new ArrayList<TextView>();
		// The factory must be in place before the markers are inflated; texts inflated earlier are
		// not caught.
		main.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
			public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
				// Returning null for any other tag lets the inflater create that view itself.
				if (!name.equals("TextView")) {
					return null;
				}
				// Every TextView from this inflater is created here, so its id from attrs can be
				// read, and only tv_price views are kept.
				TextView view = new TextView(context, attrs);
				if (view.getId() == R.id.tv_price) {
					texts.add(view);
				}
				return view;
			}

			// The older one-parent-less signature delegates with a null parent.
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				return onCreateView(null, name, context, attrs);
			}
		});
		return texts;
	}

	/** "text" of each shared-carport marker caught, "text empty" on the empty icon. */
	private static List<String> markerLabels(List<TextView> texts) {
		List<String> labels = new ArrayList<String>();
		for (TextView text : texts) {
			// The marker icon is a sibling of the text in the same parent layout.
			int icon = shadowOf(((ImageView) ((ViewGroup) text.getParent()).findViewById(R.id.iv_marker_icon))
					.getDrawable()).getCreatedFromResId();
			// Only shared-carport icons count, so other markers on the map are left out.
			if (icon == R.drawable.icon_personal_empty || icon == R.drawable.icon_personal_normal) {
				labels.add(text.getText() + (icon == R.drawable.icon_personal_empty ? " empty" : ""));
			}
		}
		return labels;
	}

	@Test
	public void mapShowsACommunityMarkerEachAndOpensTheFirstWithFreeStalls() throws Exception {
		logIn("13900000001");
		final ActivityController<MainActivity> screen = screen(MainActivity.class, null);
		MainActivity main = screen.get();
		List<TextView> markerTexts = catchMarkerTexts(main);
		main.findViewById(R.id.rl_lock_lease).performClick();
		// paused (a dialog over it) and resumed before the first fix
		idle();
		screen.pause().resume();
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return popupWindowWith(screen.get(), R.id.tv_village_name) != null;
			}
		});

		// a marker per community: "空" on the empty icon where no stall is free, else the price
		List<String> shown = markerLabels(markerTexts), expected = new ArrayList<String>();
		VillageDepotBean.ListEntity first = null;
		for (VillageDepotBean.ListEntity c : communities("communitylist")) {
			// A community with stall_num "0" is expected as an empty marker. The first community
			// with free stalls is the one whose popup should show.
			boolean empty = c.getStall_num().equals("0");
			expected.add(empty ? "空 empty" : c.getPrice());
			if (first == null && !empty) {
				first = c;
			}
		}
		// The data must hold at least one empty community, so the empty branch is exercised.
		assertTrue(expected.contains("空 empty"));
		// Both lists are sorted because the order in which markers are inflated need not follow
		// the server's order.
		Collections.sort(shown);
		Collections.sort(expected);
		assertEquals(expected, shown);

		// the popup of the first community with free stalls (tab 0 pops its nearest lot up too); its
		// tap opens the community
		View popup = popupWindowWith(main, R.id.tv_village_name);
		assertEquals(first.getCommunity_name(), text(popup, R.id.tv_village_name));
		String distance = text(popup, R.id.tv_distance);
		View card = popup.findViewById(R.id.tv_village_name);
		// Climbs from the name text to the first clickable ancestor, the card that handles the
		// tap.
		while (!card.isClickable()) {
			card = (View) card.getParent();
		}
		card.performClick();
		Intent open = started(main, CarportShareClassifyActivity.class);
		assertEquals(first.getCommunity(), open.getStringExtra("community_id"));
		// The popup shows the distance with the 米 suffix, while the extra carries the bare number.
		assertEquals(distance, open.getStringExtra("distance") + "米");

		main.getSupportFragmentManager().findFragmentByTag("lockLeaseFragment").getView().findViewById(R.id.tv_search_name).performClick();
		started(main, CarportSearchActivity.class);

		// a rotation brings the map back once
		main = screen.recreate().get();
		idle();
		// A single child in fl_carport_share means the map was not added a second time after
		// recreation.
		assertEquals(1, ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("lockLeaseFragment").getView()
				.findViewById(R.id.fl_carport_share)).getChildCount());
	}

	@Test
	public void listSortsByDistanceOrPriceAndOpensACommunity() throws Exception {
		logIn("13900000001");
		MainActivity main = screen(MainActivity.class, null).get();
		main.findViewById(R.id.rl_lock_lease).performClick();
		// Idling after each click lets the fragment transaction commit before its views are looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_share_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.lv_carport_share);
		final List<VillageDepotBean.ListEntity> near = communities("communitylist");
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == near.size();
			}
		});
		// a row: the community's carport address, distance, 地下/地上, 天/月 and price per unit with its hours
		VillageDepotBean.ListEntity first = near.get(0);
		// The row's five texts are joined with " / ", so one assertion checks them all.
		assertEquals(first.getStall_address() + " / 距您: 484米 / 地下 / 天 / 5元/60分钟 (08:00-20:00)",
				rowText(list, 0, R.id.tv_carport_name) + " / " + rowText(list, 0, R.id.tv_distance) + " / "
						+ rowText(list, 0, R.id.tv_carport_type) + " / " + rowText(list, 0, R.id.tv_lease_type) + " / "
						+ rowText(list, 0, R.id.tv_charge_standard));

		// the sort popup: by price the rows are replaced in kt/communityprice's order, by distance
		// in kt/communitylist's
		final List<VillageDepotBean.ListEntity> cheap = communities("communityprice");
		// The two orders must differ in their first row, or the sort check would pass whichever
		// order was shown.
		assertNotEquals(near.get(0).getStall_address(), cheap.get(0).getStall_address());
		for (final List<VillageDepotBean.ListEntity> order : Arrays.asList(cheap, near)) {
			// tv_time_sort is the price sort, as the label check on the next lines shows.
			int item = order == cheap ? R.id.tv_time_sort : R.id.tv_distance_sort;
			main.findViewById(R.id.tv_sort).performClick();
			// popupWith returns null if the sort popup is not showing, and this line then throws.
			popupWith(item).getContentView().findViewById(item).performClick();
			assertEquals(order == cheap ? "按收费标准排序" : "按距离排序", ((TextView) main.findViewById(R.id.tv_sort)).getText());
			locate(new Callable<Boolean>() {
				public Boolean call() {
					return rowText(list, 0, R.id.tv_carport_name).equals(order.get(0).getStall_address());
				}
			});
			assertEquals(order.size(), rows(list));
		}

		// pull up: page 2 (none) adds no rows; pull down: the same page again replaces the rows
		for (boolean down : new boolean[]{false, true}) {
			// After each pull, the row count must still equal the first page's size.
			pullEnds(list, down, true);
			assertEquals(near.size(), rows(list));
		}

		tapRow(list, 1);
		Intent open = started(main, CarportShareClassifyActivity.class);
		assertEquals(near.get(1).getCommunity(), open.getStringExtra("community_id"));
	}

	@Test
	public void searchPagesAndOpensACarport() throws Exception {
		logIn("13900000001");
		final CarportSearchActivity search = screen(CarportSearchActivity.class, null).get();
		final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.lv_carport_search);
		search.findViewById(R.id.tv_search).performClick();
		// Searching with an empty name only toasts a prompt.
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
		// startsWith is used because the row text carries more after the community name.
		assertTrue(rowText(list, 0, R.id.tv_carport_name).startsWith("水果湖小区"));

		// pull up: page 2 (empty) is appended; a new word then asks page 1 and replaces the rows;
		// pull down: page 1 replaces the rows
		for (boolean down : new boolean[]{false, true}) {
			pull(list, down);
			// isRefreshing right after the pull proves that the pull started a request.
			assertTrue(list.isRefreshing());
			locate(new Callable<Boolean>() {
				public Boolean call() {
					return !list.isRefreshing();
				}
			});
			// Page 2 is empty, so appending it leaves the count unchanged.
			assertEquals(found, rows(list));
			if (!down) {
				((TextView) search.findViewById(R.id.et_search_name)).setText("东湖");
				search.findViewById(R.id.tv_search).performClick();
				locate(new Callable<Boolean>() {
					public Boolean call() {
						return rows(list) > 0 && rowText(list, 0, R.id.tv_carport_name).startsWith("东湖花园");
					}
				});
				found = rows(list);
				// The last row also belongs to the new word's community, which proves the rows
				// were replaced rather than appended.
				assertTrue(rowText(list, found - 1, R.id.tv_carport_name).startsWith("东湖花园"));
			}
		}

		tapRow(list, 0);
		CarPortBean.CarPortDetailBean bean = started(search, PersonalCarportActivity.class).getParcelableExtra("CarPortDetailBean");
		assertEquals(rowText(list, 0, R.id.tv_carport_name), bean.getStall_address());
	}

	@Test
	public void communityListsItsHourlyAndMonthlyCarports() throws Exception {
		logIn("13900000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarportShareClassifyActivity.class)
				.putExtra("community_id", "1").putExtra("distance", "480");
		ActivityController<CarportShareClassifyActivity> screen = screen(CarportShareClassifyActivity.class, intent);
		CarportShareClassifyActivity community = screen.get();
		String[] tabs = {"hour_fragment", "month_fragment"}, leaseTypes = {"时段", "月段"};
		// Type 1 is the hourly tab and type 2 the monthly tab; the arrays are indexed by type - 1.
		for (int type = 1; type <= 2; type++) {
			if (type == 2) {
				community.findViewById(R.id.tv_month).performClick();
				// Idling lets the month fragment commit before it is looked up by tag.
				shadowOf(Looper.getMainLooper()).idle();
			}
			final PullToRefreshListView list = (PullToRefreshListView) community.getSupportFragmentManager()
					.findFragmentByTag(tabs[type - 1]).getView().findViewById(R.id.lv_carport_share);
			final List<CarPortBean.CarPortDetailBean> server = GsonUtil.GsonToBean(call("kt/indivalstall",
					"community_id", "1", "type", String.valueOf(type), "page", "1").toString(), CarPortBean.class).getList();
			assertTrue(server.size() > 0);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return rows(list) == server.size();
				}
			});
			assertEquals(leaseTypes[type - 1], rowText(list, 0, R.id.tv_lease_type));
			assertEquals("距您: 480米", rowText(list, 0, R.id.tv_distance));
			assertEquals(server.get(0).getStall_address(), rowText(list, 0, R.id.tv_carport_name));

			tapRow(list, 0);
			CarPortBean.CarPortDetailBean bean = started(community, PersonalCarportActivity.class).getParcelableExtra("CarPortDetailBean");
			assertEquals(server.get(0).getRent_id(), bean.getRent_id());
			// The carport passed on must carry the type of the tab it was tapped in.
			assertEquals(type, bean.getType());
		}

		// a rotation brings each tab back once
		community = screen.recreate().get();
		idle();
		// Two children in fragment_content means each tab's fragment was restored once and not
		// added again.
		assertEquals(2, ((ViewGroup) community.findViewById(R.id.fragment_content)).getChildCount());
	}

	@Test
	public void carportPageShowsPhotosAndTermsAndBooks() throws Exception {
		logIn(newUser());
		CarPortBean.CarPortDetailBean hourly = GsonUtil.GsonToBean(call("kt/indivalstall",
				"community_id", "1", "type", "1", "page", "1").toString(), CarPortBean.class).getList().get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCarportActivity.class)
				.putExtra("CarPortDetailBean", hourly);
		final PersonalCarportActivity page = screen(PersonalCarportActivity.class, intent).get();
		final ViewGroup photos = (ViewGroup) page.findViewById(R.id.ll_photo);
		// Waits until the photo rows are inflated and the first image has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photos.getChildCount() > 0
						&& ((ImageView) photos.getChildAt(0).findViewById(R.id.iv_photo)).getDrawable() != null;
			}
		});
		// There is one photo view for each entry of homepage/lockdetail's list.
		assertEquals(GsonUtil.GsonToBean(call("homepage/lockdetail", "rent_id", hourly.getRent_id()).toString(),
				PersonalCarportBean.class).getList().size(), photos.getChildCount());
		assertEquals(hourly.getStall_address(), ((TextView) page.findViewById(R.id.tv_carport_name)).getText());
		// stall_type "1" shows as underground parking, and any other value as above-ground.
		assertEquals(hourly.getStall_type().equals("1") ? "地下停车场" : "地上停车场",
				((TextView) page.findViewById(R.id.tv_carport_type)).getText());
		assertEquals(hourly.getPrice() + "元/60分钟 ( " + hourly.getStart_time() + "-" + hourly.getEnd_time() + " )",
				((TextView) page.findViewById(R.id.tv_charge_standard)).getText());

		// 立即预约: the pay screen for the booking
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_order).getVisibility());
		page.findViewById(R.id.btn_order).performClick();
		// The booking request is asynchronous, so the test waits until an activity is started.
		// peek leaves the intent for started() to take.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(page).peekNextStartedActivity() != null;
			}
		});
		OrderPayActivity pay = open(started(page, OrderPayActivity.class));
		assertEquals(hourly.getStall_address() + "停车费", text(pay, R.id.tv_order_name));
		assertEquals("￥30", text(pay, R.id.tv_total_money));
	}

	/** Taps the map where a marker stands. */
	private static void tapMarker(MapView mapView, double latitude, double longitude) {
		// The projection turns the marker's coordinates into a screen pixel, and the tap lands 10
		// pixels above it.
		Point point = mapView.getMap().getProjection().toScreenLocation(new LatLng(latitude, longitude));
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
		// An UP 50 ms after the DOWN makes a tap, and the 500 ms of looper time lets the map's
		// delayed click handling run.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void mapActivityShowsTheCommunitiesItIsGiven() throws Exception {
		logIn("13900000001");
		// The first community has no free stalls and the second has two, so one marker of each
		// kind is shown.
		List<VillageDepotBean.ListEntity> given = GsonUtil.GsonToBean("{'list':["
				+ "{'community':'3','community_name':'紫阳公寓','distance':'300','price':'0','stall_num':'0','latitude':'30.5495','longitude':'114.3540'},"
				+ "{'community':'1','community_name':'水果湖小区','distance':'480','price':'5','stall_num':'2','latitude':'30.5505','longitude':'114.3590'}]}",
				VillageDepotBean.class).getList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarportShareMapActivity.class)
				.putExtra("list", new ArrayList<VillageDepotBean.ListEntity>(given));
		// paused (a dialog over it) and resumed before the first fix
		CarportShareMapActivity map = screen(CarportShareMapActivity.class, intent).pause().resume().get();
		List<TextView> markerTexts = catchMarkerTexts(map);
		locate(new Callable<Boolean>() {
			public Boolean call() {
				return popupWith(R.id.tv_village_name) != null;
			}
		});
		// The markers are compared unsorted, in the order they were given.
		assertEquals(Arrays.asList("空 empty", "5"), markerLabels(markerTexts));
		// Unlike the tab, this screen first pops up the first community it was given, even though
		// that one is empty.
		assertEquals("紫阳公寓", ((TextView) popupWith(R.id.tv_village_name).getContentView().findViewById(R.id.tv_village_name)).getText());
		// The popup is dismissed so the next popupWith can only find the one opened by the tap.
		popupWith(R.id.tv_village_name).dismiss();

		MapView mapView = (MapView) map.findViewById(R.id.mapView);
		tapMarker(mapView, 30.5495, 114.3540);
		// Tapping the empty marker only gives a toast, with no popup.
		assertEquals("没有空余车位", ShadowToast.getTextOfLatestToast());
		tapMarker(mapView, 30.5505, 114.3590);
		View popup = popupWith(R.id.tv_village_name).getContentView();
		assertEquals("水果湖小区", ((TextView) popup.findViewById(R.id.tv_village_name)).getText());
		popup.findViewById(R.id.tv_detail).performClick();
		Intent open = started(map, CarportShareClassifyActivity.class);
		assertEquals("1", open.getStringExtra("community_id"));
		// Here the distance extra is the raw value given in the list.
		assertEquals("480", open.getStringExtra("distance"));
	}

	/** Tab 1's list of communities. */
	private PullToRefreshListView communityList() {
		// Built through screen(), so it is destroyed when the test ends.
		MainActivity main = screen(MainActivity.class, null).get();
		main.findViewById(R.id.rl_lock_lease).performClick();
		idle();
		main.findViewById(R.id.tv_share_list).performClick();
		idle();
		return (PullToRefreshListView) main.findViewById(R.id.lv_carport_share);
	}

	/** Pulls from the list's top or end and waits for the pull to end, with GPS fixes or without any (no signal). */
	private static void pullEnds(final PullToRefreshListView list, final boolean down, boolean fixes) throws Exception {
		Runnable pulls = new Runnable() {
			public void run() {
				// a list longer than the screen is first dragged to its top or end
				ListView view = list.getRefreshableView();
				// Up to five extra drags run while the list is not yet at its top or end, each
				// followed by a second of looper time so the list can scroll.
				for (int i = 0; i < 5 && (down ? view.getFirstVisiblePosition() > 0 : view.getLastVisiblePosition() < view.getCount() - 1); i++) {
					pull(list, down);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				}
				pull(list, down);
			}
		};
		// With fixes, the pulls run inside locate, so fixes keep coming. Without them the pulls
		// run bare, and no location ever arrives.
		if (fixes) {
			locate(pulls, new Callable<Boolean>() {
				public Boolean call() {
					return !list.isRefreshing();
				}
			});
		} else {
			pulls.run();
		}
		// Up to 100 rounds of 50 ms real sleep, which gives the HTTP threads time, and 200 ms of
		// looper time: about 5 s real and 20 s of looper time in all.
		for (int i = 0; i < 100 && list.isRefreshing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertFalse(list.isRefreshing());
		// One more second of looper time after the refresh ends, before the caller checks the
		// rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pullsEndOfflineOrWithoutAFixAndAFailedPullUpKeepsItsPage() throws Exception {
		// eleven more hourly carports in 东湖花园 (a new owner's): more than a page
		String owner = newUser();
		logIn(owner);
		List<String> added = new ArrayList<String>();
		try {
			// Eleven added carports fill more than one page of 10 rows.
			for (int i = 0; i < 11; i++) {
				String stall = call("stall/addstall", "lock_id", owner + "-" + i, "name", "车位" + i, "num", "C-" + i,
						"address", "东湖花园 9栋", "type", "1").getString("individual_stall_id");
				call("stall/checkinformation", "stall_id", stall);
				added.add(call("homepage/rentdetail", "individual_stall_id", stall, "type", "1", "price", "3",
						"start_time", "28800", "end_time", "72000", "pics", "").getString("rent_id"));
			}
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// The online network info is kept, so it can be restored after each offline step.
			NetworkInfo online = cm.getActiveNetworkInfo();

			// the communities list: offline a pull down ends
			final PullToRefreshListView near = communityList();
			locate(new Callable<Boolean>() {
				public Boolean call() {
					return rows(near) > 0;
				}
			});
			// A null active network makes the app see no connection.
			shadowOf(cm).setActiveNetworkInfo(null);
			pullEnds(near, true, true);
			assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
			shadowOf(cm).setActiveNetworkInfo(online);

			// the search and the community's hourly tab: offline a pull up ends at once; online again
			// the next pull up brings page 2
			final int[] all = {10 + call("homepage/locksearch", "name", "东湖", "longitude", "114.35", "latitude", "30.55", "page", "2").getJSONArray("list").length(),
					10 + call("kt/indivalstall", "community_id", "2", "type", "1", "page", "2").getJSONArray("list").length()};
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarportShareClassifyActivity.class)
					.putExtra("community_id", "2").putExtra("distance", "900");
			CarportShareClassifyActivity community = screen(CarportShareClassifyActivity.class, intent).get();
			CarportSearchActivity search = screen(CarportSearchActivity.class, null).get();
			// Index 0 is the search list and index 1 the community's hourly list, parallel to all.
			final PullToRefreshListView[] lists = {(PullToRefreshListView) search.findViewById(R.id.lv_carport_search),
					(PullToRefreshListView) community.getSupportFragmentManager().findFragmentByTag("hour_fragment").getView()
							.findViewById(R.id.lv_carport_share)};
			type(search, R.id.et_search_name, "东湖");
			search.findViewById(R.id.tv_search).performClick();
			for (int i = 0; i < 2; i++) {
				final PullToRefreshListView list = lists[i];
				final int n = all[i];
				locate(new Callable<Boolean>() {
					public Boolean call() {
						return rows(list) == 10;
					}
				});
				shadowOf(cm).setActiveNetworkInfo(null);
				// The search list is pulled with fixes and the community list without, and both
				// must end offline.
				pullEnds(list, false, i == 0);
				assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
				shadowOf(cm).setActiveNetworkInfo(online);
				pullEnds(list, false, i == 0);
				// Back online, the pull up appends page 2.
				assertEquals(n, rows(list));
			}

			// no location fix (no signal): the pull on a new search and on a new list ends
			CarportSearchActivity again = screen(CarportSearchActivity.class, null).get();
			// With no fix, the pull on a new search ends with the location-failed toast.
			pullEnds((PullToRefreshListView) again.findViewById(R.id.lv_carport_search), true, false);
			assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
			// Toasts are reset, so the next assertion cannot pass on the toast just shown.
			ShadowToast.reset();
			pullEnds(communityList(), true, false);
			assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		} finally {
			// The rents are deleted even when an assertion fails, so later tests see the seeded
			// data.
			for (String rent : added) {
				call("center/rentdel", "rent_id", rent);
			}
		}
	}
}
