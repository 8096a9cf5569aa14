/*
 * Builds the "mine" tab. It fills the name, phone and head image from the shared UserInfoBean
 * singleton, and sends a tap on each row to its own screen. The customer-service number is kept in
 * mServerPhone. It starts from the value cached on UserInfoBean and, when the device is online, is
 * refreshed by a request whose reply reaches onSuccessHttp tagged Constant.LOGIN_SERVERTELEPHONE.
 * A good reply updates both the field and the singleton, and the contact row dials whatever
 * mServerPhone holds at tap time.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.RoundImageView;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.ImageUtils;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout rl_userinfo, rl_myplatenumber, rl_mymessage,
			rl_mywallet, rl_myorder, rl_setting, rl_contact, rl_mylease;
	/**
	 * Customer-service number for the contact row; a tap that comes before the refresh reply
	 * arrives uses the cached value.
	 */
	private String mServerPhone;
	private TextView tv_username, tv_phone;
	private RoundImageView iv_head;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the layout params on the root of
		// fragment_mine are not resolved against the container.
		return inflater.inflate(R.layout.fragment_mine, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run before setListener, because setListener calls methods on the row fields
		// that init assigns; the reverse order would throw NullPointerException.
		init(view);
		setListener();
		// The cached number is read in both branches so the contact row works offline; a fresh
		// copy is requested only when a connection is present.
		if (!Utils.isNetworkConnected(getActivity())) {
			mServerPhone = UserInfoBean.getInstance().getServerPhone();
		} else {
			mServerPhone = UserInfoBean.getInstance().getServerPhone();
			serverTelephone();
		}

	}

	private void init(View view) {
		rl_userinfo = (RelativeLayout) view.findViewById(R.id.rl_userinfo);
		rl_myplatenumber = (RelativeLayout) view
				.findViewById(R.id.rl_myplatenumber);
		rl_mymessage = (RelativeLayout) view.findViewById(R.id.rl_mymessage);
		rl_mywallet = (RelativeLayout) view.findViewById(R.id.rl_mywallet);
		rl_myorder = (RelativeLayout) view.findViewById(R.id.rl_myorder);
		rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
		rl_contact = (RelativeLayout) view.findViewById(R.id.rl_contact);
		rl_mylease = (RelativeLayout) view.findViewById(R.id.rl_mylease);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		iv_head = (RoundImageView) view.findViewById(R.id.iv_head);
		// The phone is set once here, while the name and head image are set in onResume, so a name
		// or image changed on the singleton shows on the next resume but a changed phone does not
		// until the view is recreated.
		tv_phone.setText(UserInfoBean.getInstance().getPhone());
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_username.setText(UserInfoBean.getInstance().getName());
		ImageUtils.setHeadImage(UserInfoBean.getInstance().getImg(), iv_head);
	}

	private void setListener() {
		rl_userinfo.setOnClickListener(this);
		rl_myplatenumber.setOnClickListener(this);
		rl_mymessage.setOnClickListener(this);
		rl_mywallet.setOnClickListener(this);
		rl_myorder.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_contact.setOnClickListener(this);
		rl_mylease.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.rl_userinfo:
			it = new Intent(context, UserInfoActivity.class);
			startActivity(it);
			break;

		case R.id.rl_myplatenumber:
			it = new Intent(context, MyPlateNumberActivity.class);
			startActivity(it);
			break;

		case R.id.rl_mymessage:
			it = new Intent(getActivity(), MyMessageActivity.class);
			startActivity(it);
			break;

		case R.id.rl_mylease:
			it = new Intent(context, MyLeaseActivity.class);
			startActivity(it);
			break;

		case R.id.rl_mywallet:
			// The wallet row opens no screen; it only shows a long toast.
			ToastUtil.makeLongText(getActivity(), "对不起，此功能暂不能使用");
			break;

		case R.id.rl_myorder:
			it = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(it);
			break;

		case R.id.rl_setting:
			it = new Intent(context, SettingActivity.class);
			startActivity(it);
			break;

		case R.id.rl_contact:
			// An empty number means neither the cache nor a reply has supplied one yet, so the
			// user gets a toast instead of an empty dialer.
			if (StringUtil.isEmpty(mServerPhone)) {
				ToastUtil.makeLongText(getActivity(), "对不起，请您稍后联系");
			} else {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + mServerPhone));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void serverTelephone() {
		// The tag Constant.LOGIN_SERVERTELEPHONE is how onSuccessHttp recognizes this reply; no
		// parameters are sent.
		AnsynHttpRequest.requestGetOrPost(2, "https://server.example/index.php?r=default/login/servertelephone", null, this,
				Constant.LOGIN_SERVERTELEPHONE);
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		// super runs first so the base class handles every reply before the case for this tag.
		super.onSuccessHttp(responseInfo, resultCode);
		switch (resultCode) {
		case Constant.LOGIN_SERVERTELEPHONE:
			try {
				JSONObject jsonObject = new JSONObject(responseInfo);
				int state = jsonObject.getInt("state");
				// Only state 1 with a non-empty "telephone" value replaces the number; any other
				// state, a missing key or an empty string keeps the current one, and a malformed
				// body or a missing or non-integer "state" goes to the catch and also changes
				// nothing.
				if (state==1) {
					if(jsonObject.has("telephone") && !StringUtil.isEmpty(jsonObject.getString("telephone"))){
						mServerPhone = jsonObject.getString("telephone");
						// Writing back to the singleton makes this the cached number that the next
						// onViewCreated starts from, including when offline.
						UserInfoBean.getInstance().setServerPhone(mServerPhone);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
