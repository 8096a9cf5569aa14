/*
 * Collects feedback text, keeps a live character counter, and sends the text to the feedback
 * endpoint when the title bar's right action is tapped. The activity is both the text watcher and
 * the title-bar listener. rightClick checks the input before it builds the request. onSuccessHttp
 * uses the HTTP_FEEDBACK code to pick out this response and closes the page when the server
 * accepts the feedback.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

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
 * 意见反馈页面
 */
public class QuestionBackActivity extends BaseActivity implements TextWatcher{
	//top标题栏
	private TitleBar titleBar;
	//意见反馈内容
	private EditText et_idea;
	//意见反馈字数
	private TextView tv_length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_back);
		init();
		setListener();
	}
	
	private void init(){
		titleBar = (TitleBar)findViewById(R.id.title_bar);
		et_idea = (EditText)findViewById(R.id.et_idea);
		tv_length = (TextView)findViewById(R.id.tv_length);
	}
	
	private void setListener(){
		titleBar.setTopBarClickListener(this);
		et_idea.addTextChangedListener(this);
	}

	//没有实际作用
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}
	
	//没有实际作用
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * The counter shows the trimmed length, but the limit toast tests the full text. For "  hi "
	 * the counter reads "2/200", while 5 is the number compared with 200. The watcher only warns
	 * and never cuts the text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		tv_length.setText(et_idea.getText().toString().trim().length()+"/200");
		if(et_idea.getText().toString().length() > 200)
			ToastUtil.makeShortText(this, "长度超过限制，请删减后发送");
	}
	
	/**
	 * Only the first rule that fails shows a toast. A request goes out only when the content is
	 * non-empty, no longer than 200 characters (untrimmed) and the network is up.
	 */
	@Override
	public void rightClick() {
		String content = et_idea.getText().toString();
		if(StringUtil.isEmpty(content))
			ToastUtil.makeShortText(this, "请输入反馈内容");
		else if(content.length() > 200)
			ToastUtil.makeShortText(this, "长度超过限制，请删减后发送");
		else if(!Utils.isNetworkConnected(QuestionBackActivity.this)) {
			ToastUtil.makeShortText(QuestionBackActivity.this, "请检查网络!");
        }else {
        	// The wait dialog is shown before the request is sent, so it is already visible when
        	// the response arrives.
        	showWaitDialog();
        	HashMap<String, String> map = new HashMap<String, String>();
    	    map.put("uid", UserInfoBean.getInstance().getUid());
    	    map.put("token", UserInfoBean.getInstance().getToken());
    	    map.put("content", content);
    	    AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/center/feedback", map, this, Constant.HTTP_FEEDBACK);
    	}
	
	}
	
	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		// The Constant code passed with the request identifies this response. State 1 shows a
		// toast and closes the page. Any other state shows the server's message and keeps the
		// typed text, so the user can send it again.
		if(resultCode == Constant.HTTP_FEEDBACK){
			Bundle bundle = ParserFactory.parseBase(responseInfo);
			if(bundle.getInt("state") == 1){
				ToastUtil.makeShortText(this, "提交成功");
				finish();
			}else
				ToastUtil.makeShortText(this, bundle.getString("message"));
		}
	}
}
