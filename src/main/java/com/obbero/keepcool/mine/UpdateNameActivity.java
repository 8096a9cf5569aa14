/*
 * Edits the merchant nickname. init pre-fills the field from an optional "nickname" extra.
 * rightClick sends uid, token and the trimmed name. When the server returns state 1, onSuccessHttp
 * stores the new name in UserInfoBean, returns RESULT_OK and closes the page.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.widget.EditText;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

/**
 * 商户修改昵称页
 *
 */
public class UpdateNameActivity extends BaseActivity {
	//top标题栏
	private TitleBar titleBar;
	//商户昵称
	private EditText et_nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_name);
		init();
		setListener();
	}
	
	private void init(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		et_nickname = (EditText)findViewById(R.id.et_nickname);
		
		if(getIntent().hasExtra("nickname")){
			String name = getIntent().getStringExtra("nickname");
			et_nickname.setText(name);
			// Puts the cursor after the pre-filled text. For "Tom", the selection goes to 3.
			et_nickname.setSelection(name.length());
		}
	}
	
	private void setListener(){
		titleBar.setTopBarClickListener(this);
	}
	
	@Override
	public void rightClick() {
		// The name is trimmed first, so input made only of spaces reaches the empty check as an
		// empty string. Checks run in order: empty, then connectivity.
		String name = et_nickname.getText().toString().trim();
		if(StringUtil.isEmpty(name))
			ToastUtil.makeShortText(this, "请输入昵称");
		else if(Utils.isNetworkConnected(this)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			map.put("name", name);
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/seting", map, this,
					Constant.HTTP_SETTING);
		}else{
			ToastUtil.makeShortText(this, "请检查网络!");
		}
	}
	
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		if(resultCode == Constant.HTTP_SETTING){
			Bundle bundle = ParserFactory.parseBase(responseInfo);
			if(bundle.getInt("state") == 1){
				// The name is read from the field again when the response arrives, trimmed the
				// same way as the sent value. setResult(RESULT_OK) tells the caller that the
				// change was accepted.
				UserInfoBean.getInstance().setName(et_nickname.getText().toString().trim());
				setResult(RESULT_OK);
				finish();
			}else
				ToastUtil.makeShortText(this, bundle.getString("message"));
		}
	}
}
