/*
 * Registers a private parking spot by collecting its details and posting them to the server. The
 * user fills text fields, picks a plate province from a grid dialog, and chooses above- or
 * below-ground parking and a floor from two bottom popups. The lock ID can also be filled by
 * scanning in ScanQRActivity. onClick checks the required fields and calls addstall, which sends
 * the request asynchronously; onSuccessHttp reports the outcome and, on state 1, returns RESULT_OK
 * and closes. parkingType and parkingOrFoor are shared between onClick and onTypeSelected so the
 * selection callback knows which list an index belongs to.
 */
package com.obbero.keepcool.mycarport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.PlateCityAdapter;
import com.obbero.keepcool.model.ShareListBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.DialogUtil;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;
import com.zennovio.TypePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @类说明：  私人车位信息
 */
public class ParkingInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,TypePopupWindow.OnTypeSelectListener,PopupWindow.OnDismissListener{

	private TitleBar titleBar ;
	private EditText etLockName ,etParkingPosition ,etParkingNum , etCarPlateNum, etUserName , etIdentifyNum ;
	private EditText tvLockId ;
	private TextView tvParkingType,tvParkingFloor,tvPlateCity;
	private RelativeLayout rlLockId ;
	private TextView btnSubmitAdd ;
	private WindowManager.LayoutParams params ;
	private GridView gvCity;
	private View cityView ;
	private TextView tvCancleCity,tvSureCity;
	private Dialog dialogCity ;
	private PlateCityAdapter cityAdapter ;
	private ArrayList<String> cityData , parkingData , floorData;

	/**
	 * Request code that lets onActivityResult match the scan result to the scan started from the
	 * lock ID row.
	 */
	private final int REQUEST_SCANQR_CODE=7801;
	/**
	 * mPlateCity holds the province last tapped in the grid and starts at the first entry; it
	 * reaches tvPlateCity only when the dialog is confirmed.
	 */
	private String mLockId ,mPlateCity="京";
	/**
	 * Sent to the server as the "type" parameter in string form, e.g. "2" for above ground.
	 */
	private int parkingType=2;  //地上、地下   2地上   1地下 
	private TypePopupWindow parkingPop ,floorPop;
	/**
	 * 0 means the parking-type popup is open and 1 means the floor popup is; it is set just before
	 * each popup is shown.
	 */
	private int parkingOrFoor=0;  //是查看车位还是楼层
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_info);
		// initData must run before initView, because initView hands cityData and parkingData to
		// the adapter and the parking popup.
		initData();
		initView();
		initListener();
	}

	private void initView(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		// The same attributes object is changed later by setWindowParams and onDismiss to dim and
		// restore the window.
		params = getWindow().getAttributes();
		rlLockId = (RelativeLayout)findViewById(R.id.rl_lock_id);
		etLockName = (EditText) findViewById(R.id.et_lock_name);
		etParkingPosition = (EditText) findViewById(R.id.et_parking_position);
		etParkingNum = (EditText) findViewById(R.id.et_parking_num);
		etCarPlateNum = (EditText) findViewById(R.id.et_plate_num);
		etUserName = (EditText) findViewById(R.id.et_user_name);
		etIdentifyNum = (EditText) findViewById(R.id.et_indentify_id);
		tvLockId = (EditText) findViewById(R.id.tv_lock_id);
		tvPlateCity = (TextView) findViewById(R.id.tv_city);
		tvParkingType = (TextView) findViewById(R.id.tv_parking_type);
		tvParkingFloor = (TextView) findViewById(R.id.tv_parking_floor);
		btnSubmitAdd = (TextView) findViewById(R.id.btn_submit_add);

		cityView = LayoutInflater.from(this).inflate(R.layout.dialog_carplate_city, null);
		// The city dialog is built once here and then only shown or dismissed from onClick.
		dialogCity = DialogUtil.showDialogBottom(this, cityView);
		tvCancleCity = (TextView) cityView.findViewById(R.id.tv_cancle_city);
		tvSureCity = (TextView) cityView.findViewById(R.id.tv_sure_city);
		gvCity = (GridView) cityView.findViewById(R.id.gridView);
		cityAdapter = new PlateCityAdapter(this);
		gvCity.setAdapter(cityAdapter);
		cityAdapter.notifyDataChange(cityData);
		parkingPop = new TypePopupWindow(this);
		parkingPop.setPicker(parkingData, false);
		parkingPop.setSelectOptions(0);
		// floorPop gets its picker data each time it is opened, because the floor list depends on
		// the current parkingType.
		floorPop = new TypePopupWindow(this);
	}

	private void initListener(){
		titleBar.setTopBarClickListener(this);
		rlLockId.setOnClickListener(this);
		tvPlateCity.setOnClickListener(this);
		tvParkingType.setOnClickListener(this);
		tvParkingFloor.setOnClickListener(this);
		btnSubmitAdd.setOnClickListener(this);
		gvCity.setOnItemClickListener(this);
		tvCancleCity.setOnClickListener(this);
		tvSureCity.setOnClickListener(this);
		parkingPop.setOntypeSelectListener(this);
		parkingPop.setOnDismissListener(this);
		floorPop.setOntypeSelectListener(this);
		floorPop.setOnDismissListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_lock_id:
			Intent intent = new Intent(this, ScanQRActivity.class);
			startActivityForResult(intent, REQUEST_SCANQR_CODE);
			break;
		case R.id.tv_city:
			dialogCity.show();
			break ;
		case R.id.tv_parking_type:
			parkingOrFoor=0;
			parkingPop.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
			setWindowParams();
			break;
		case R.id.tv_parking_floor:
			parkingOrFoor=1;
			// Rebuilds the floor list for the current type before it is handed to the picker, e.g.
			// parkingType 1 gives 1B, 2B, 3B; the selection is reset to the first floor.
			setFloorData();
			floorPop.setPicker(floorData, false);
			floorPop.setSelectOptions(0);
			floorPop.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
			setWindowParams();
			break;
		case R.id.btn_submit_add:
			String parkName=etLockName.getText().toString().trim();
			if (StringUtil.isEmpty(parkName)) {
				ToastUtil.makeLongText(this, "请输入车锁名字");
				break;
			}
			mLockId=tvLockId.getText().toString().trim();
			// A trimmed lock ID shorter than 17 characters is rejected, whether it was typed or
			// filled in by a scan.
			if (mLockId.length()<17) {
				ToastUtil.makeLongText(this, "请输入正确的地锁编码或扫码");
				break;
			}
			String address=etParkingPosition.getText().toString().trim();
			if (StringUtil.isEmpty(address)) {
				ToastUtil.makeLongText(this, "请输入车位地址");
				break;
			}
			
			// The parking number is uppercased before sending, e.g. "b12" becomes "B12".
			String parkNo=etParkingNum.getText().toString().trim().toUpperCase();
			if (StringUtil.isEmpty(parkNo)) {
				ToastUtil.makeLongText(this, "请输入车位号");
				break;
			}
			// The user name is not checked, so an empty value is sent as is.
			String user_name =etUserName.getText().toString().trim();
			addstall(mLockId, address, parkingType+"", user_name, parkName, parkNo);
			break;
		case R.id.tv_cancle_city:
			dialogCity.dismiss();
			break;
		case R.id.tv_sure_city:
			// Only confirming copies the grid choice to the label; cancelling leaves the label
			// alone, although mPlateCity keeps the last tapped value.
			tvPlateCity.setText(mPlateCity);
			dialogCity.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned ID is used only when the result is OK, matches the scan request and carries
		// data; a cancelled scan leaves the field unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SCANQR_CODE && data != null) {
			mLockId = data.getStringExtra("car_lock_id");
			tvLockId.setText(mLockId);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes cityData directly, the same list the adapter was given.
		mPlateCity = cityData.get(position);
		cityAdapter.setCheckPosition(position);
	}

	private void initData(){
		floorData = new ArrayList<>();
		cityData = new ArrayList<String>();
		cityData.add("京");
		cityData.add("津");
		cityData.add("冀");
		cityData.add("鲁");
		cityData.add("豫");
		cityData.add("京");
		cityData.add("津");
		cityData.add("冀");
		cityData.add("鲁");
		cityData.add("豫");
		cityData.add("京");
		cityData.add("津");
		cityData.add("冀");
		cityData.add("鲁");
		cityData.add("豫");
		parkingData = new ArrayList<String>();
		parkingData.add("地上停车场");
		parkingData.add("地下停车场");
	}

	/**
	 * The list is cleared first so that reopening the popup does not append duplicates; a
	 * parkingType other than 1 or 2 leaves it empty.
	 */
	private void setFloorData(){
		floorData.clear();
		if (parkingType==2) {
			floorData.add("1F");
			floorData.add("2F");
			floorData.add("3F");
		}else if (parkingType==1) {
			floorData.add("1B");
			floorData.add("2B");
			floorData.add("3B");
		}
	}

	private void setWindowParams(){
		// Dims the activity to 0.7 alpha while a popup is open; both popups share onDismiss, which
		// restores full alpha.
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		params.alpha = 1.0f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onTypeSelected(int type) {
		// type is the index chosen in whichever popup is open, and parkingOrFoor decides which
		// list it refers to.
		switch (type) {
		case 0:
			if (parkingOrFoor==0) {
				// Switching from below to above ground resets the floor label to 1F, because B
				// floors no longer apply; choosing the same type again leaves the floor as it is.
				if (parkingType==1) {
					tvParkingFloor.setText("1F");
				}
				parkingType=2;
				tvParkingType.setText(parkingData.get(type));
			}else if (parkingOrFoor==1) {
				tvParkingFloor.setText(floorData.get(type));
			}
			break;
		case 1:
			if (parkingOrFoor==0) {
				if (parkingType==2) {
					tvParkingFloor.setText("1B");
				}
				parkingType=1;
				tvParkingType.setText(parkingData.get(type));
			}else if (parkingOrFoor==1) {
				tvParkingFloor.setText(floorData.get(type));
			}
			break;
		// Index 2 can only come from the three-entry floor list, since the parking list has two
		// entries.
		case 2:
			if (parkingOrFoor==1) {
				tvParkingFloor.setText(floorData.get(type));
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 添加车位
	 */
	private void addstall(String lock_id ,String address ,String type ,String  user_name,String parkName , String parkNo ) {
		// The network check returns before the wait dialog is shown, so no dialog is left open
		// when offline.
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Credentials come from the UserInfoBean singleton and go with every request.
		map.put("uid", UserInfoBean.getInstance().getUid());
		map.put("token", UserInfoBean.getInstance().getToken());
		map.put("lock_id", lock_id);
		map.put("type", type);
		map.put("user_name", user_name);
		map.put("name", parkName);
		map.put("num", parkNo);
		map.put("address", address);
		showWaitDialog();
		// The reply is delivered to onSuccessHttp tagged with Constant.STALL_ADDSTALL.
		AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/stall/addstall", map, this, Constant.STALL_ADDSTALL);
	}
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.STALL_ADDSTALL) {
			// A reply that cannot be parsed gives null, and then no message is shown.
			ShareListBean shareListBean = GsonUtil.GsonToBean(responseInfo, ShareListBean.class);
			if (shareListBean != null && shareListBean.getState() == 1) {
				ToastUtil.makeLongText(ParkingInfoActivity.this, "车位添加成功");
				// RESULT_OK tells the calling screen that a spot was added before this one closes.
				setResult(RESULT_OK);
				finish();
			} else if (shareListBean != null) {
				ToastUtil.makeLongText(ParkingInfoActivity.this, shareListBean.getMessage());
			}
		}
	}
}
