/*
 * Lets the user share one parking space, given by the "stall_id" extra, with a phone number for a
 * chosen duration, and lists and revokes existing shares. The list is a ListView whose first row
 * is a header holding the phone field, the duration row and the submit button. Because of that
 * header, adapter positions are one lower than ListView positions. A phone number can be typed or
 * picked from ContactsActivity, and the duration comes from a TypePopupWindow over daysData and
 * becomes mType. All three server calls reply through onSuccessHttp, and a successful share clears
 * the list and loads it again.
 */
package com.obbero.keepcool.mycarport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.PemissionPeopleAdapter;
import com.obbero.keepcool.model.ShareListBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;
import com.zennovio.TypePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享界面
 * 
 */
public class SharePemissionActivity extends BaseActivity implements
		View.OnClickListener, TypePopupWindow.OnTypeSelectListener,
		PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

	private TitleBar titleBar;
	private WindowManager.LayoutParams params;
	private ListView lvPemission;
	private PemissionPeopleAdapter pemissionAdapter;
	private RelativeLayout rlPemissionPeople, rlPemissionTime;
	private EditText tvPemissionPeople;
	private TypePopupWindow daysPop;
	private ArrayList<String> daysData;
	private TextView tvPemissionTime;
	private final int REQUEST_CONTACTS_CODE = 7601;
	private TextView btnSubmit;
	private List<ShareListBean.ListEntity> shareListData;
	/**
	 * mType holds the share type sent to the server as a string; "1" matches the popup's
	 * preselected first option. mPhone and mName come from the contact picker.
	 */
	private String mStallId, mType = "1", mPhone, mName;
	/**
	 * Already adjusted for the header row, so it indexes shareListData directly.
	 */
	private int currentPosition;// 当前点击item的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_pemission);
		// initData has to run before initView, because initView fills the popup's picker from
		// daysData.
		initData();
		initView();
		initListener();
		// Read before getSharelist, which sends it as individual_stall_id.
		mStallId = getIntent().getStringExtra("stall_id");// 获得个人车位id
		// 分享列表
		getSharelist();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		params = getWindow().getAttributes();
		lvPemission = (ListView) findViewById(R.id.lv_pemission);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_share_pemission, null);
		rlPemissionPeople = (RelativeLayout) headerView
				.findViewById(R.id.rl_permission_person);
		rlPemissionTime = (RelativeLayout) headerView
				.findViewById(R.id.rl_permission_time);
		tvPemissionPeople = (EditText) headerView
				.findViewById(R.id.tv_permission_person);
		tvPemissionTime = (TextView) headerView
				.findViewById(R.id.tv_pemission_time);
		btnSubmit = (TextView) headerView.findViewById(R.id.btn_submit_add);
		// The header takes ListView position 0.
		lvPemission.addHeaderView(headerView);
		pemissionAdapter = new PemissionPeopleAdapter(this);
		lvPemission.setAdapter(pemissionAdapter);
		shareListData = new ArrayList<ShareListBean.ListEntity>();
		pemissionAdapter.notifyDataChange(shareListData);
		daysPop = new TypePopupWindow(this);
		daysPop.setPicker(daysData, false);
		// Index 0 is preselected, matching the initial mType of "1".
		daysPop.setSelectOptions(0);
	}

	private void initListener() {
		titleBar.setTopBarClickListener(this);
		rlPemissionPeople.setOnClickListener(this);
		rlPemissionTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		daysPop.setOntypeSelectListener(this);
		daysPop.setOnDismissListener(this);
		lvPemission.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_add:
			// Checked first, since the stall id comes only from the launching intent.
			if(StringUtil.isEmpty(mStallId)){
				ToastUtil.makeLongText(this, "对不起，车位信息有误，暂时不能分享");
				return;
			}
			String strPhone = tvPemissionPeople.getText().toString().trim();
			if (!StringUtil.isPhoneNumber(strPhone)) {
				ToastUtil.makeLongText(this, "对不起，该手机号有误,请重新输入");
				return;
			}
			// The contact's name is kept only while the submitted number is still the one picked
			// from contacts. An edited or typed number is sent with a fixed default name instead.
			if (!strPhone.equals(mPhone)) {
				mName = "酷停用户";
			}
			// 分享
			share(mName, strPhone, mStallId, mType);
			break;
		case R.id.rl_permission_person:
			Intent intent = new Intent(this, ContactsActivity.class);
			startActivityForResult(intent, REQUEST_CONTACTS_CODE);
			break;
		case R.id.rl_permission_time:
			// The popup is anchored at the bottom of the window, which is dimmed while it shows;
			// onDismiss restores it.
			daysPop.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
			setWindowParams();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CONTACTS_CODE) {
			// Both extras are stored so that onClick can later tell whether the field still holds
			// the picked number.
			mName = data.getStringExtra("name");
			mPhone = data.getStringExtra("phone");
			tvPemissionPeople.setText(mPhone);// 显示手机号
		}
	}

	private void setWindowParams() {
		// An alpha of 0.7 dims the whole window while the popup is open; onDismiss sets it back to
		// 1.0.
		params.alpha = 0.7f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onDismiss() {
		params.alpha = 1.0f;
		getWindow().setAttributes(params);
	}

	@Override
	public void onTypeSelected(int options1) {
		// Server types are the picker index plus one: index 0 gives "1", and index 2 gives "3".
		mType = String.valueOf(options1 + 1);
		tvPemissionTime.setText(daysData.get(options1));
	}

	private void initData() {
		daysData = new ArrayList<String>();
		daysData.add("永久");
		daysData.add("1天");
		daysData.add("2天");
		daysData.add("3天");
		daysData.add("4天");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so it is ignored, and other positions shift down by one to
		// index shareListData.
		if (position > 0) {// 排除头布局点击的情况
			currentPosition = position - 1;
			confirmDialog("您确定解除授权吗?", "", "").show();
		}
	}

	@Override
	protected void dialogRightBtn() {
		super.dialogRightBtn();
		ShareListBean.ListEntity entity = shareListData.get(currentPosition);
		delshare(entity.getShare_id());
	}

	/**
	 * 分享列表
	 */
	private void getSharelist() {
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeLongText(this,
					"对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("individual_stall_id", mStallId);
			showWaitDialog();
			// The reply arrives in onSuccessHttp, tagged with Constant.STALL_SHARELIST.
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/sharelist", map, this,
					Constant.STALL_SHARELIST);
		}
	}

	/**
	 * 删除授权
	 */
	private void delshare(String share_id) {
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeLongText(this,
					"对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("share_id", share_id);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/delshare", map, this,
					Constant.STALL_DELSHARE);
		}
	}
	
	/**
	 * 分享接口
	 */
	private void share(String name, String telephone,
			String individual_stall_id, String type) {
		if (!Utils.isNetworkConnected(this)) {
			ToastUtil.makeLongText(this,
					"对不起，请检查网络是否正常");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("name", name);
			map.put("telephone", telephone);
			map.put("individual_stall_id", individual_stall_id);
			map.put("type", type);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(
					2,
					"https://api.server.example/index.php?r=default/stall/share", map, this,
					Constant.STALL_SHARE);
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if (resultCode == Constant.STALL_SHARELIST) {
			ShareListBean shareListBean = GsonUtil.GsonToBean(
					responseInfo, ShareListBean.class);
			if (shareListBean != null
					&& shareListBean.getState() == 1) {
				if (shareListBean.getList() != null) {
					// Appends without clearing, so any caller that reloads clears the list first,
					// as the share reply does.
					shareListData.addAll(shareListBean.getList());
					pemissionAdapter.notifyDataSetChanged();
				}
			} else if (shareListBean != null) {
				ToastUtil
						.makeLongText(this, shareListBean.getMessage());
			} else {
				ToastUtil.makeLongText(this, "对不起，没有更多数据");
			}
		}else if (resultCode == Constant.STALL_DELSHARE) {
			ShareListBean shareListBean = GsonUtil.GsonToBean(
					responseInfo, ShareListBean.class);
			if (shareListBean != null
					&& shareListBean.getState() == 1) {
				ToastUtil.makeLongText(this, "解除授权成功");
				// Removed by index, relying on the currentPosition set when the dialog opened.
				shareListData.remove(currentPosition);
				pemissionAdapter.notifyDataSetChanged();
			} else if (shareListBean != null) {
				ToastUtil.makeLongText(this, shareListBean.getMessage());
			}

		}else if (resultCode == Constant.STALL_SHARE) {
			ShareListBean shareListBean = GsonUtil.GsonToBean(
					responseInfo, ShareListBean.class);
			if (shareListBean != null
					&& shareListBean.getState() == 1) {
				ToastUtil.makeLongText(this, "分享成功");
				// Cleared before reloading because the list reply only appends.
				shareListData.clear();
				pemissionAdapter.notifyDataSetChanged();
				getSharelist();//刷新数据
			} else if (shareListBean != null) {
				ToastUtil.makeLongText(this, shareListBean.getMessage());
			}

		}
	}
}
