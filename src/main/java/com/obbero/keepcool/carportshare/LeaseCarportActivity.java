/*
 * Screen for offering a parking spot for lease. It loads the user's approved spots from the
 * server, then lets the user pick a spot, a lease mode (daily by hour or monthly by date), start
 * and end times, a price and up to three photos, and posts the listing. Every picker is a popup
 * that reports back through one shared callback, so the shared flag field records which row opened
 * it and the callback routes the choice to the matching check method. Photos are uploaded as soon
 * as they are picked, and their server ids are joined into the publish request. Both server
 * replies come back through onSuccessHttp, keyed by request constant.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.MyGridView;
import com.obbero.customview.SelectImageDialog;
import com.obbero.customview.TitleBar;
import com.obbero.customview.photoview.ActivityLookBig;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.adapter.LeaseCarportPhotoAdapter;
import com.obbero.keepcool.model.LeaseCarportBean;
import com.obbero.keepcool.model.UploadPhotoBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ImageUtils;
import com.obbero.utils.LogUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;
import com.zennovio.TimePopupWindow;
import com.zennovio.TypePopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * 出租车位
 * 
 */
public class LeaseCarportActivity extends BaseActivity implements
		View.OnClickListener, TypePopupWindow.OnTypeSelectListener, TimePopupWindow.OnTimeSelectListener,
		AdapterView.OnItemClickListener, SelectImageDialog.ItemClickListener {
	private TitleBar titleBar;
	private RelativeLayout rl_carport_address;
	private SimpleDraweeView iv_ichnography;
	private RelativeLayout rl_lease_type;
	private RelativeLayout rl_start_time;
	private RelativeLayout rl_end_time;
	private TextView tv_carport_address;
	private TextView tv_carport_type;
	private TextView tv_lease_type;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_total_day;
	private EditText et_day_price;
	private Button btn_publish;
	/**
	 * Each popup is built on first use and reused for every later open.
	 */
	private TypePopupWindow lease_type_pop;
	private TypePopupWindow day_hour_pop;
	private TypePopupWindow carport_address_pop;
	private TimePopupWindow time_pop;
	// 收费类型
	private ArrayList<String> typeList = new ArrayList<String>();
	// 小时
	private ArrayList<String> hourList = new ArrayList<String>();
	// 车位地址
	private ArrayList<String> carportAddress = new ArrayList<String>();

	/**
	 * Which row opened the current popup: 0 address, 1 lease type, 2 start time, 3 end time;
	 * onClick sets it before showing a popup and the selection callbacks read it.
	 */
	private int flag;
	/**
	 * Lease mode as an index into typeList: 0 daily, 1 monthly; publish sends it to the server as
	 * lease_type + 1.
	 */
	private int lease_type;
	/**
	 * Set only by checkMonthStartTime and read by checkMonthEndTime to measure the lease length.
	 */
	private Date start_date;
	/**
	 * Hours between start and end in daily mode, days in monthly mode.
	 */
	private int totalCount;
	/**
	 * Start and end of the lease in seconds since the epoch, the form publish sends.
	 */
	private long start_time;
	private long end_time;
	// 选中的车位地址索引
	private int address_option;
	// 车位照片列表
	private MyGridView gv_photo;
	/**
	 * Grid items; an entry whose "path" is "iv_add" is the add tile, and uploaded photos also
	 * carry the server "id" that publish collects.
	 */
	private List<HashMap<String, String>> pathList;
	// 上传图片的模式窗口
	private SelectImageDialog imageDialog;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
	 */
	private static final int REQUESTCODE_PICK = 0;
	private static final int REQUESTCODE_TAKE = 1;
	private static final String IMAGE_FILE_NAME = "carport_photo.jpg";

	private LeaseCarportPhotoAdapter leaseCarportPhotoAdapter;
	// 拍照临时照片
	private File file = new File(Constant.SDCARD_PATH, IMAGE_FILE_NAME);
	// 返回图片列表
	private ArrayList<String> image_list = new ArrayList<String>();
	// 标准收费
	private LinearLayout ll_month_info;
	private LinearLayout ll_day_info;
	private EditText et_month_price;
	// 审核通过的车位列表
	private List<LeaseCarportBean.HavepassIndividualStallEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresco must be initialized before the layout with SimpleDraweeView is inflated.
		Fresco.initialize(this);
		setContentView(R.layout.activity_lease_carport);
		init();
		setListener();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		rl_carport_address = (RelativeLayout) findViewById(R.id.rl_carport_address);
		rl_lease_type = (RelativeLayout) findViewById(R.id.rl_lease_type);
		rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
		rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
		tv_carport_type = (TextView) findViewById(R.id.tv_carport_type);
		tv_lease_type = (TextView) findViewById(R.id.tv_lease_type);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_total_day = (TextView) findViewById(R.id.tv_total_day);
		tv_carport_address = (TextView) findViewById(R.id.tv_carport_address);
		et_day_price = (EditText) findViewById(R.id.et_day_price);
		et_month_price = (EditText) findViewById(R.id.et_month_price);
		iv_ichnography = (SimpleDraweeView) findViewById(R.id.iv_ichnography);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		gv_photo = (MyGridView) findViewById(R.id.gv_photo);
		ll_month_info = (LinearLayout) findViewById(R.id.ll_month_info);
		ll_day_info = (LinearLayout) findViewById(R.id.ll_day_info);
		// Created before the request is sent, so the response handler can add to it.
		list = new ArrayList<LeaseCarportBean.HavepassIndividualStallEntity>();
		// 设置价格输入格式
		StringUtil.setPricePoint(et_day_price);
		StringUtil.setPricePoint(et_month_price);
		initList();
		// The request is asynchronous; until its reply arrives, list is empty and the address row
		// only shows a toast.
		getHasPassedInfo();
	}

	/**
	 * 获取审核通过的车位地址
	 */
	private void getHasPassedInfo() {
		if (Utils.isNetworkConnected(this)) {
			showWaitDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			// The reply is handled in onSuccessHttp under Constant.HTTP_HAVEPASSSTALL.
			AnsynHttpRequest
					.requestGetOrPost(
							2,
							"https://api.carport.example/index.php?r=default/center/havepassstall",
							map, this, Constant.HTTP_HAVEPASSSTALL);
		} else {
			ToastUtil.makeShortText(this, "请检查网络!");
		}
	}

	/**
	 * 初始化数据列表
	 */
	private void initList() {
		typeList.add("按每日出租");
		typeList.add("按月出租");
		// Shows daily mode by default, matching lease_type's initial 0.
		tv_lease_type.setText(typeList.get(0));
		// Builds 25 entries for hours 0 to 24, so a picker index equals the hour, e.g. option 9 is
		// "9点".
		for (int i = 0; i <= 24; i++) {
			hourList.add(i + "点");
		}
		pathList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		// Starts the grid with only the add tile, which uploaded photos are inserted in front of.
		map.put("path", "iv_add");
		pathList.add(map);
		leaseCarportPhotoAdapter = new LeaseCarportPhotoAdapter(this, pathList);
		gv_photo.setAdapter(leaseCarportPhotoAdapter);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		titleBar.setTopBarClickListener(this);
		rl_carport_address.setOnClickListener(this);
		rl_lease_type.setOnClickListener(this);
		rl_start_time.setOnClickListener(this);
		rl_end_time.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		gv_photo.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish:// 发布
			// The dialog's right button calls dialogRightBtn, which runs publish.
			confirmDialog("请确定您的地锁已经升起?", "取消", "发布").show();
			break;
		case R.id.rl_carport_address:// 车位地址
			// The address picker's indexes point into list, so it is opened only once approved
			// spots have loaded.
			if (list.size() > 0) {
				flag = 0;
				selectAddress(v);
			} else {
				ToastUtil.makeShortText(this, "暂时没有审核通过的车位地址");
			}
			break;
		case R.id.rl_lease_type:// 出租类型
			flag = 1;
			selectType(v);
			break;
		case R.id.rl_start_time:// 开始时间
			flag = 2;
			selectTime(v);
			break;
		case R.id.rl_end_time:// 结束时间
			flag = 3;
			selectTime(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void dialogRightBtn() {
		super.dialogRightBtn();
		// 发布出租车位
		publish();
	}

	/**
	 * 选择车位地址
	 * 
	 * @param v
	 */
	private void selectAddress(View v) {
		if (carport_address_pop == null) {
			carport_address_pop = new TypePopupWindow(this);
			carport_address_pop.setOntypeSelectListener(this);
			// The picker is filled once on first open; this happens only after the spot list has
			// loaded, because of the guard in onClick.
			carport_address_pop.setPicker(carportAddress, false);
		}
		carport_address_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 选择时间
	 * 
	 * @param v
	 */
	private void selectTime(View v) {
		// Daily mode picks an hour from hourList on the current day; monthly mode picks a calendar
		// date.
		switch (lease_type) {
		case 0:// 按每日出租
			if (day_hour_pop == null) {
				day_hour_pop = new TypePopupWindow(LeaseCarportActivity.this);
				day_hour_pop.setOntypeSelectListener(this);
				day_hour_pop.setPicker(hourList, false);
			}
			// Resets the wheel to the first hour on every open.
			day_hour_pop.setSelectOptions(0);
			day_hour_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case 1:// 按月出租
			if (time_pop == null) {
				time_pop = new TimePopupWindow(LeaseCarportActivity.this,
						TimePopupWindow.Type.YEAR_MONTH_DAY);
				time_pop.setOnTimeSelectListener(this);
			}
			time_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	/**
	 * 选择出租类型
	 * 
	 * @param v
	 */
	private void selectType(View v) {
		if (lease_type_pop == null) {
			lease_type_pop = new TypePopupWindow(this);
			lease_type_pop.setOntypeSelectListener(this);
			lease_type_pop.setPicker(typeList, false);
		}
		lease_type_pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onTypeSelected(int options) {
		if (flag == 0) {// 车位地址
			address_option = options;
			tv_carport_address.setText(carportAddress.get(options));
			// A stall type of "1" is shown as underground parking, any other value as open-air
			// parking.
			tv_carport_type.setText(list
					.get(options)
					.getIndividual_stall_type()
					.equals("1") ? "地下停车场"
					: "露天停车场");
			iv_ichnography.setImageURI(Uri.parse(list.get(options)
					.getIndividual_stall_pic()));
		} else if (flag == 1) {// 收费类型
			// Switching modes clears the times, because times chosen in one mode are in a
			// different text form that the other mode's checks would misread.
			if (lease_type != options) {
				tv_start_time.setText("");
				tv_end_time.setText("");
				tv_total_day.setText("");
			}
			lease_type = options;
			tv_lease_type.setText(typeList.get(options));
			if (options == 0) {// 每日出租
				// 收费标准-按每日
				ll_day_info.setVisibility(View.VISIBLE);
				ll_month_info.setVisibility(View.GONE);
				et_day_price.setText("");
			} else {// 按月出租
				// 收费标准-按月
				ll_month_info.setVisibility(View.VISIBLE);
				ll_day_info.setVisibility(View.GONE);
				et_month_price.setText("");
			}
		} else if (flag == 2) {// 出租开始时间
			// Hour 0 is refused as a start.
			if (options == 0) {// 出租小时
				ToastUtil.makeLongText(this, "请从1点开始选择");
			} else {
				checkDayStartTime(options);
			}
		} else {// 出租结束时间
			// Reached for flag 3, the end-time row.
			checkDayEndTime(options);
		}
	}

	/**
	 * 按天结束时间
	 * 
	 * @param options
	 */
	private void checkDayEndTime(int options) {
		// An end hour needs a start hour to compare with.
		if (StringUtil.isEmpty(tv_start_time.getText().toString())) {
			ToastUtil.makeShortText(this, "请选择起始时间");
		} else {
			Calendar select_calendar = Calendar.getInstance();
			// Reads the start hour by dropping the trailing "点" character, e.g. "9点" gives 9.
			int start_hour = Integer.valueOf(tv_start_time.getText().toString()
					.substring(0,
							tv_start_time.getText().toString().length() - 1));
			// The end must be strictly later: start 9 with end 9 is rejected, and end 17 gives
			// totalCount 8.
			if (options <= start_hour) {
				ToastUtil.makeShortText(this, "结束时间不能早于起始时间");
			} else {
				totalCount = options - start_hour;
				// Uses today's date with the chosen hour and zeroed minutes and seconds; the
				// leftover milliseconds are dropped by the division to seconds.
				select_calendar.set(Calendar.HOUR_OF_DAY, options);
				select_calendar.set(Calendar.MINUTE, 0);
				select_calendar.set(Calendar.SECOND, 0);
				end_time = select_calendar.getTimeInMillis() / 1000;
				tv_end_time.setText(options + "点");
			}
		}
	}

	/**
	 * 按天开始时间
	 * 
	 * @param options
	 */
	private void checkDayStartTime(int options) {
		String endtime = tv_end_time.getText().toString();
		// If an end hour is already chosen, the start must be strictly earlier than it, e.g. end
		// "17点" rejects start 17 and later.
		if (!StringUtil.isEmpty(endtime) && options >= Integer.valueOf(endtime.substring(0, endtime.length() - 1))) {
			ToastUtil.makeShortText(this, "起始时间不能晚于结束时间");
			return;
		}
		Calendar select_calendar = Calendar.getInstance();
		select_calendar.set(Calendar.HOUR_OF_DAY, options);
		select_calendar.set(Calendar.MINUTE, 0);
		select_calendar.set(Calendar.SECOND, 0);
		start_time = select_calendar.getTimeInMillis() / 1000;
		tv_start_time.setText(options + "点");
	}

	@Override
	public void onTimeSelect(Date date) {
		// Only time_pop calls this, so it runs in monthly mode; flag 2 means start and anything
		// else means end.
		if (flag == 2) {// 出租开始时间
			checkMonthStartTime(date);
		} else {// 出租结束时间
			checkMonthEndTime(date);
		}
	}

	/**
	 * 按月开始时间
	 * 
	 * @param date
	 */
	private void checkMonthStartTime(Date date) {
		Calendar now_calendar = Calendar.getInstance();
		Calendar start_calendar = Calendar.getInstance();
		start_calendar.setTime(date);
		LogUtil.e(start_calendar.get(Calendar.YEAR) + "");
		// Rejects dates before today by comparing year, then month, then day; today itself is
		// accepted.
		if (start_calendar.get(Calendar.YEAR) < now_calendar.get(Calendar.YEAR)) {
			ToastUtil.makeShortText(this, "请重新选择起始时间");
		} else if (start_calendar.get(Calendar.YEAR) == now_calendar
				.get(Calendar.YEAR)
				&& start_calendar.get(Calendar.MONTH) < now_calendar
						.get(Calendar.MONTH)) {
			ToastUtil.makeShortText(this, "请重新选择起始时间");
		} else if (start_calendar.get(Calendar.YEAR) == now_calendar
				.get(Calendar.YEAR)
				&& start_calendar.get(Calendar.MONTH) == now_calendar
						.get(Calendar.MONTH)
				&& start_calendar.get(Calendar.DAY_OF_MONTH) < now_calendar
						.get(Calendar.DAY_OF_MONTH)) {
			ToastUtil.makeShortText(this, "请重新选择起始时间");
		} else if (!StringUtil.isEmpty(tv_end_time.getText().toString())
				&& end_time - date.getTime() / 1000 < 30 * 24 * 60 * 60) {
			ToastUtil.makeShortText(this, "按月出租需出租一个自然月以上");
		} else {
			// Saves the date so checkMonthEndTime can measure the lease from it.
			start_date = date;
			start_time = date.getTime() / 1000;
			tv_start_time.setText(Utils.LongTimeChangeTwo(date));
		}
	}

	/**
	 * 按月结束时间
	 * 
	 * @param date
	 */
	private void checkMonthEndTime(Date date) {
		// start_date is set together with the start text in monthly mode, so a non-empty start
		// text means start_date can be read.
		if (StringUtil.isEmpty(tv_start_time.getText().toString())) {
			ToastUtil.makeShortText(this, "请选择起始时间");
		} else {
			Calendar start_calendar = Calendar.getInstance();
			start_calendar.setTime(start_date);
			Calendar end_calendar = Calendar.getInstance();
			end_calendar.setTime(date);
			// Whole days with the fraction truncated, e.g. a 30.9-day span counts as 30 and
			// passes, while 29.9 counts as 29 and is rejected.
			long lease_day = (end_calendar.getTimeInMillis() - start_calendar
					.getTimeInMillis()) / (1000 * 60 * 60 * 24);
			LogUtil.e(start_calendar.getTimeInMillis() + ":"
					+ end_calendar.getTimeInMillis() + ":" + lease_day);
			if (lease_day < 30) {
				ToastUtil.makeShortText(this, "按月出租需出租一个自然月以上");
			} else {
				// Converts the long day count to int through its string form.
				totalCount = Integer.valueOf(String.valueOf(lease_day));
				end_time = date.getTime() / 1000;
				tv_total_day.setText("共" + lease_day + "天");
				tv_end_time.setText(Utils.LongTimeChangeTwo(date));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The add tile opens the camera/album chooser; any other tile opens the viewer. Photos sit
		// in pathList in upload order ahead of the add tile and image_list is appended in that
		// same order, so the grid position also indexes image_list.
		if (pathList.get(position).get("path").equals("iv_add")) {
			if (imageDialog == null) {
				imageDialog = new SelectImageDialog(this, R.style.ActionSheetDialogStyle);
				imageDialog.setItemClickListener(this);
			}
			imageDialog.show();
		} else {
			Intent intent = new Intent(this, ActivityLookBig.class);
			intent.putExtra("position", position);
			intent.putExtra("image_list", image_list);
			startActivity(intent);
		}
	}

	@Override
	public void album() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, REQUESTCODE_PICK);
	}

	@Override
	public void takephoto() {
		// The camera writes the full image into this file through the "output" extra, and
		// onActivityResult reads it back from the same field.
		file = new File(Constant.SDCARD_PATH, IMAGE_FILE_NAME);
		Intent takePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		takePhotoIntent.putExtra("output", Uri.fromFile(file));
		startActivityForResult(takePhotoIntent, REQUESTCODE_TAKE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is a cancellation, which is ignored.
		if (resultCode != 0) {
			switch (requestCode) {
			case REQUESTCODE_PICK:
				if (null != data) {
					Uri uri = data.getData();
					// Asks the content provider for the file path behind the picked URI.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri,
							filePathColumn, null, null, null);
					if (null != cursor) {
						boolean found = cursor.moveToFirst();
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						// Stays null when the cursor has no rows or no path column, and such picks
						// are skipped.
						String picturePath = found && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
						cursor.close();
						if (picturePath != null && !picturePath.equals("null")) {
							try {
								File file = ImageUtils.revitionImageSize(
										picturePath,
										LeaseCarportActivity.this);
								uploadFile(file);
							} catch (IOException e) {
								e.printStackTrace();
								ToastUtil.makeShortText(this, "上传失败，请稍后再试");
							}
						}
					} else {
						// When the query returns no cursor, the URI's own path is tried as a file.
						File file = new File(uri.getPath());
						if (file.exists()) {
							try {
								File upload_file = ImageUtils.revitionImageSize(
										uri.getPath(),
										LeaseCarportActivity.this);
								uploadFile(upload_file);
							} catch (IOException e) {
								e.printStackTrace();
								ToastUtil.makeShortText(this, "上传失败，请稍后再试");
							}
						}
					}
				}
				break;
			case REQUESTCODE_TAKE:
				// Uses the file set in takephoto, which the camera app wrote to.
				if (file != null && file.exists()) {
					try {
						File upload_file = ImageUtils.revitionImageSize(
								file.getAbsolutePath(),
								LeaseCarportActivity.this);
						uploadFile(upload_file);
					} catch (IOException e) {
						e.printStackTrace();
						ToastUtil.makeShortText(this, "上传失败，请稍后再试");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 上传图片到服务器
	 * 
	 * @param file
	 */
	private void uploadFile(final File file) {
		// The wait dialog is dismissed in both callbacks, whether the upload fails or succeeds.
		showWaitDialog();
		OkHttpUtils
				.post()
				.addFile("file", "logo.jpg", file)
				.url("https://api.carport.example/index.php?r=default/homepage/pictures")
				.build().execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						dismissWaitDialog();
						ToastUtil.makeShortText(LeaseCarportActivity.this,
								"上传失败，请稍后再试");
					}

					@Override
					public void onResponse(String response) {
						dismissWaitDialog();
						UploadPhotoBean uploadPhotoBean = GsonUtil.GsonToBean(
								response, UploadPhotoBean.class);
						// State 1 means the upload succeeded; the server picture goes to
						// image_list for viewing and the id is kept for publish.
						if (uploadPhotoBean.getState() == 1) {
							image_list.add(uploadPhotoBean.getPic());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("path", file.getAbsolutePath());
							map.put("id", String.valueOf(uploadPhotoBean.getId()));
							// Inserts before the last entry so the add tile stays at the end. From
							// [add] the grid goes to [p1, add], then [p1, p2, add], then [p1, p2,
							// p3, add], which has size 4, so the add tile is removed, ending at
							// three photos.
							pathList.add(pathList.size() - 1, map);
							if (pathList.size() > 3) {
								pathList.remove(pathList.size() - 1);
							}
							leaseCarportPhotoAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.makeShortText(LeaseCarportActivity.this,
									"上传失败，请稍后再试");
						}
					}
			
				});
	}

	/**
	 * 发布出租车位
	 */
	private void publish() {
		String carport_type = tv_carport_type.getText().toString();
		String starttime = tv_start_time.getText().toString();
		String endtime = tv_end_time.getText().toString();
		String day_price = et_day_price.getText().toString();
		String month_price = et_month_price.getText().toString();
		// A blank parking type means no spot was chosen, since choosing a spot fills it.
		if (StringUtil.isEmpty(carport_type)) {
			ToastUtil.makeShortText(this, "请选择车位地址");
		} else if (StringUtil.isEmpty(starttime)) {
			ToastUtil.makeShortText(this, "请选择起始时间");
		} else if (StringUtil.isEmpty(endtime)) {
			ToastUtil.makeShortText(this, "请选择结束时间");
		} else {
			// Only the price field for the current mode is required and sent.
			if (lease_type == 0) {
				if (StringUtil.isEmpty(day_price)) {
					ToastUtil.makeShortText(this, "请填写收费标准");
					return;
				}
			} else {
				if (StringUtil.isEmpty(month_price)) {
					ToastUtil.makeShortText(this, "请填写收费标准");
					return;
				}
			}
			// Joins the ids of uploaded photos with commas, skipping the add tile, e.g. ids 12 and
			// 15 give "12,15"; with no photos, pics stays "".
			String pics = "";
			StringBuilder sb = new StringBuilder();
			if (pathList.size() > 0) {
				for (int i = 0; i < pathList.size(); i++) {
					HashMap<String, String> map = pathList.get(i);
					if (map.containsKey("id")) {
						sb.append(map.get("id") + ",");
					}
				}
				if (sb.toString().length() > 0) {
					pics = sb.toString().substring(0, sb.toString().length() - 1);
				}
			}
			if (Utils.isNetworkConnected(this)) {
				showWaitDialog();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", UserInfoBean.getInstance().getUid());
				map.put("token", UserInfoBean.getInstance().getToken());
				if (lease_type == 0) {
					map.put("price", day_price);
				} else {
					map.put("price", month_price);
				}
				// address_option indexes list; the earlier parking-type check means a spot was
				// chosen.
				map.put("individual_stall_id", list.get(address_option)
						.getIndividual_stall_id());
				map.put("start_time", String.valueOf(start_time));
				map.put("end_time", String.valueOf(end_time));
				// Sends 1 for daily and 2 for monthly.
				map.put("type", String.valueOf(lease_type + 1));
				map.put("pics", pics);
				// The reply is handled in onSuccessHttp under Constant.HTTP_RENTDETAIL.
				AnsynHttpRequest
						.requestGetOrPost(
								2,
								"https://api.carport.example/index.php?r=default/homepage/rentdetail",
								map, LeaseCarportActivity.this,
								Constant.HTTP_RENTDETAIL);
			} else {
				ToastUtil.makeShortText(this, "请检查网络!");
			}
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		// The base class handles the reply first, then it is routed by its request constant.
		super.onSuccessHttp(responseInfo, resultCode);
		switch (resultCode) {
		case Constant.HTTP_HAVEPASSSTALL:// 获取审核状态
			LeaseCarportBean leaseCarportBean = GsonUtil.GsonToBean(
					responseInfo, LeaseCarportBean.class);
			// The spot list fills only on state 1 with a non-empty list; otherwise it stays empty
			// and the address row only shows a toast.
			if (leaseCarportBean.getState() == 1
					&& leaseCarportBean.getHavepass_individual_stall() != null
					&& leaseCarportBean.getHavepass_individual_stall().size() > 0) {
				list.addAll(leaseCarportBean.getHavepass_individual_stall());
				// Builds carportAddress in the same order as list, so an index from the address
				// picker selects the matching spot entry.
				for (LeaseCarportBean.HavepassIndividualStallEntity havapassed : list) {
					carportAddress.add(havapassed.getIndividul_stall_address());
				}
			}
			break;
		case Constant.HTTP_RENTDETAIL:// 出租车位
			Bundle bundle = ParserFactory.parseBase(responseInfo);
			// On success the screen closes; otherwise the server's message is shown and the form
			// stays for another try.
			if (bundle.getInt("state") == 1) {// 发布成功
				ToastUtil.makeShortText(LeaseCarportActivity.this, "发布成功");
				LeaseCarportActivity.this.finish();
			} else {
				ToastUtil.makeShortText(LeaseCarportActivity.this,
						bundle.getString("message"));
			}
			break;
		}
	}
}
