/*
 * Drives the carport-leasing screen end to end: the owner logs in, picks the carport, lease type,
 * hours or dates and price on popup wheel pickers, adds photos and publishes against the server.
 * Every helper shares the lease field, which each test opens and which addPhoto replaces when it
 * recreates the screen. publish reads the new listing back from center/rentlist, and each test
 * removes it with center/rentdel so a run leaves no listing behind. A photo is made by writing a
 * real JPEG where the camera or album request points and then answering the screen's activity
 * request, so native graphics can decode it.
 */
package com.obbero.carportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.obbero.KeepCoolProject.R;
import com.obbero.keepcool.carportshare.LeaseCarportActivity;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.LeaseCarportBean;
import com.obbero.keepcool.model.MyRentBean;
import com.obbero.keepcool.model.PersonalCarportBean;
import com.obbero.utils.GsonUtil;
import com.zennovio.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Leasing my carport out (LeaseCarportActivity, which no screen opens: started by intent). Native
 * graphics, as the start command's pictures use: a chosen photo is decoded from its file.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaseCarportTest extends CarportShareSteps {

	/**
	 * Null until a test or leaseA1102 opens the screen, and replaced in addPhoto after a
	 * recreation, so helpers and callables read it fresh each time rather than keeping their own
	 * copy.
	 */
	private LeaseCarportActivity lease;

	/** A gallery app whose rows carry no file path (no _data column), as newer galleries answer. */
	public static class PathlessGallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers the same single row whatever the uri, projection or selection, and the row has
		 * only a display name, so a screen that reads the _data column finds none.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[]{"_display_name"});
			rows.addRow(new Object[]{"album.jpg"});
			return rows;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Turns the wheel of the picker on screen and confirms. */
	private static void pick(int... items) {
		View picker = popupWith(R.id.tv_pop_confirm).getContentView();
		// One value drives a single-option wheel; three drive a date picker in year, month, day
		// order. Callers pass one or three values, because wheels has room for no more.
		int[] wheels = items.length == 1 ? new int[]{R.id.wv_option} : new int[]{R.id.wv_year, R.id.wv_month, R.id.wv_day};
		for (int i = 0; i < items.length; i++) {
			((WheelView) picker.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		// The click goes to the popup found at the start, the one whose content holds
		// tv_pop_confirm, after all wheels are set.
		picker.findViewById(R.id.tv_pop_confirm).performClick();
	}

	private void pickDate(int row, Calendar date) {
		lease.findViewById(row).performClick();
		// Wheel positions, not values: the year item is counted from 1990, Calendar months are
		// already zero-based, and days shift down by one. For example, the 15th of a month picks
		// day item 14.
		pick(date.get(Calendar.YEAR) - 1990, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Each call reads the clock anew, so assertions compare against dates made the same way as the
	 * ones picked.
	 */
	private static Calendar daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/**
	 * Adds a photo through SelectImageDialog; the camera or album answers as the device's would, to
	 * the screen recreated meanwhile when its controller is given.
	 */
	private void addPhoto(int dialogItem, ActivityController<LeaseCarportActivity> recreated) throws Exception {
		GridView grid = (GridView) lease.findViewById(R.id.gv_photo);
		// The count is taken first so the wait at the end can check for exactly one more cell; the
		// last cell is the one clicked to open the dialog.
		final int before = grid.getAdapter().getCount();
		int last = before - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		ShadowDialog.getLatestDialog().findViewById(dialogItem).performClick();
		IntentForResult started = shadowOf(lease).getNextStartedActivityForResult();
		Intent request = started.intent;
		// The camera result carries no data, so the picture must land at the file in the request's
		// output extra; for the album the test writes its own file in the cache dir and returns
		// its file uri.
		File photo = dialogItem == R.id.tv_takephoto ? new File(((Uri) request.getParcelableExtra("output")).getPath())
				: new File(lease.getCacheDir(), "album.jpg");
		// The output folder may not exist yet, and ImageIO.write cannot create it.
		photo.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", photo);
		// Recreating between the request and its result checks that the screen still knows where
		// the camera photo goes; the result reaches the new instance with the old request code.
		if (recreated != null) {
			lease = recreated.recreate().get();
		}
		shadowOf(lease).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
				dialogItem == R.id.tv_takephoto ? null : new Intent().setData(Uri.fromFile(photo)));
		// Adding the photo can finish after the result returns, so the test polls, reading lease
		// again since it may be a new instance.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) lease.findViewById(R.id.gv_photo)).getAdapter().getCount() == before + 1;
			}
		});
	}

	/** Opens the screen (unless it is open) on my approved carport without a lease: 紫阳公寓 1栋 A1-102 (carport 15, community 3). */
	private void leaseA1102() throws Exception {
		logIn("13900000001");
		if (lease == null) {
			lease = Robolectric.buildActivity(LeaseCarportActivity.class).setup().get();
		}
		// The carport list arrives behind a loading dialog; waiting until it closes makes sure the
		// picker below has its rows.
		idle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The screen lists these same approved carports, so the index of the one ending in A1-102
		// is its wheel item. If none matches, the loop runs off the end and throws.
		List<LeaseCarportBean.HavepassIndividualStallEntity> mine = GsonUtil.GsonToBean(call("center/havepassstall").toString(),
				LeaseCarportBean.class).getHavepass_individual_stall();
		int carport = 0;
		while (!mine.get(carport).getIndividul_stall_address().endsWith("A1-102")) {
			carport++;
		}
		lease.findViewById(R.id.rl_carport_address).performClick();
		pick(carport);
	}

	/** Publishes after the confirm dialog and returns my listing of A1-102 (by the day or by the month). */
	private CarPortBean.CarPortDetailBean publish(boolean monthly) throws Exception {
		lease.findViewById(R.id.btn_publish).performClick();
		confirm();
		// The screen finishes only after the server accepts the listing, so this wait also waits
		// for the request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lease.isFinishing();
			}
		});
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		MyRentBean mine = GsonUtil.GsonToBean(call("center/rentlist").toString(), MyRentBean.class);
		CarPortBean.CarPortDetailBean listed = null;
		// getList2 holds monthly listings and getList1 daily ones; the loop keeps the last match
		// and returns null if none.
		for (CarPortBean.CarPortDetailBean r : monthly ? mine.getList2() : mine.getList1()) {
			listed = r.getStall_address().endsWith("A1-102") ? r : listed;
		}
		return listed;
	}

	@Test
	public void leaseByTheDayPublishesWholeHours() throws Exception {
		leaseA1102();
		lease.findViewById(R.id.rl_lease_type).performClick();
		pick(0);
		lease.findViewById(R.id.rl_start_time).performClick();
		// Hour wheels are picked by index, so items 8 and 20 set the start and end hours.
		pick(8);
		lease.findViewById(R.id.rl_end_time).performClick();
		pick(20);
		// a start after the end is refused
		lease.findViewById(R.id.rl_start_time).performClick();
		// Hour 21 would come after the end of 20, so the screen refuses it with a toast and keeps
		// the start at 8.
		pick(21);
		assertEquals("起始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals("8点", text(lease, R.id.tv_start_time));
		type(lease, R.id.et_day_price, "5");
		CarPortBean.CarPortDetailBean listed = publish(false);
		// Deleting before the assertion removes the listing even when the assertion fails.
		call("center/rentdel", "rent_id", listed.getRent_id());
		assertEquals("每天 08:00-20:00", listed.getUseful());
	}

	@Test
	public void publishedLeaseShowsInMyLeasesAndTheCommunity() throws Exception {
		// the screen recreated (a rotation) while the camera is open: the taken photo is still added
		logIn("13900000001");
		// The controller is kept so addPhoto can recreate this screen; leaseA1102 later reuses it
		// since lease is set.
		ActivityController<LeaseCarportActivity> screen = Robolectric.buildActivity(LeaseCarportActivity.class).setup();
		lease = screen.get();
		addPhoto(R.id.tv_takephoto, screen);
		leaseA1102();
		assertEquals("紫阳公寓 1栋 A1-102", text(lease, R.id.tv_carport_address));
		assertEquals("露天停车场", text(lease, R.id.tv_carport_type));
		final ImageView plan = (ImageView) lease.findViewById(R.id.iv_ichnography);
		// The plan image loads after the carport is chosen, not at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return plan.getDrawable() != null;
			}
		});

		// by the month, from today; the end must be 30 days on at least
		lease.findViewById(R.id.rl_lease_type).performClick();
		pick(1);
		assertEquals("按月出租", text(lease, R.id.tv_lease_type));
		assertEquals(View.VISIBLE, lease.findViewById(R.id.ll_month_info).getVisibility());
		pickDate(R.id.rl_start_time, daysFromToday(0));
		// Day 0 to day 29 is refused and the end field is cleared; day 30 is the first end
		// accepted, shown as 30 days.
		pickDate(R.id.rl_end_time, daysFromToday(29));
		assertEquals("按月出租需出租一个自然月以上", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(lease, R.id.tv_end_time));
		pickDate(R.id.rl_end_time, daysFromToday(30));
		assertEquals("共30天", text(lease, R.id.tv_total_day));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysFromToday(30).getTime()), text(lease, R.id.tv_end_time));
		// a start a day later would leave 29 days: refused
		ShadowToast.reset();
		pickDate(R.id.rl_start_time, daysFromToday(1));
		assertEquals("按月出租需出租一个自然月以上", ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(daysFromToday(0).getTime()), text(lease, R.id.tv_start_time));
		type(lease, R.id.et_month_price, "300");

		// a gallery whose answer carries no file path: no photo is added and the screen stays
		Robolectric.setupContentProvider(PathlessGallery.class, "gallery.example");
		GridView grid = (GridView) lease.findViewById(R.id.gv_photo);
		int photos = grid.getAdapter().getCount();
		grid.performItemClick(grid.getAdapter().getView(photos - 1, null, grid), photos - 1, photos - 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		// receiveResult finds the request by its intent, so the request code need not be known.
		shadowOf(lease).receiveResult(shadowOf(lease).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.example/images/1")));
		idle();
		assertEquals(photos, grid.getAdapter().getCount());
		// A second photo from the album, so the listing carries two photos with the camera one.
		addPhoto(R.id.tv_album, null);

		// the listing: in my lease list (monthly), with both photos, and among the community's carports
		CarPortBean.CarPortDetailBean listed = publish(true);
		// finally removes the listing even when an assertion fails.
		try {
			assertEquals("300", listed.getPrice());
			// The listing detail's list should hold the two photos added above.
			assertEquals(2, GsonUtil.GsonToBean(call("homepage/lockdetail", "rent_id", listed.getRent_id()).toString(),
					PersonalCarportBean.class).getList().size());
			// The check looks for the listing's rent_id on the first page of community 3's
			// carports.
			assertTrue(call("kt/indivalstall", "community_id", "3", "type", "2", "page", "1").toString()
					.contains("\"rent_id\":\"" + listed.getRent_id() + "\""));
		} finally {
			call("center/rentdel", "rent_id", listed.getRent_id());
		}
	}
}
