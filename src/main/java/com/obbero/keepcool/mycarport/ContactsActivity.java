/*
 * Lets the user pick a phone contact and returns its name and phone to the caller through
 * setResult. initView starts Utils.getContacts2 with this activity as the callback. The callback
 * builds ContactBean entries keyed by the first pinyin letter, sorts them and posts to mHandler.
 * The handler then dismisses the wait dialog and pushes the list to the adapter.
 */
package com.obbero.keepcool.mycarport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.SideBar;
import com.obbero.customview.TitleBar;
import com.obbero.keepcool.adapter.ContactsPeopleAdapter;
import com.obbero.keepcool.model.ContactBean;
import com.obbero.utils.CharacterParser;
import com.obbero.utils.PinyinComparator;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener, Utils.IContactCallback{

	private TitleBar titleBar;
	private ListView lvContact; 
	private SideBar indexBar; 
	private ContactsPeopleAdapter adapter;
	private CharacterParser characterParser;
	private ArrayList<ContactBean> list;	
	/**
	 * The handler is created on the thread that constructs the activity, so the adapter update and
	 * dialog dismissal run there whichever thread delivers the contacts callback.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissWaitDialog();
			adapter.notifyDataChange(list);
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initView();
	}
	
	private void initView(){
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		// The invisible header shifts every list position by one, which onItemClick undoes with
		// position - 1.
		TextView tv = new TextView(this);
		tv.setHeight(1);
		tv.setVisibility(View.GONE);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		lvContact.addHeaderView(tv);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		characterParser = CharacterParser.getInstance();
		titleBar.setTopBarClickListener(this);
		lvContact.setOnItemClickListener(this);
		adapter = new ContactsPeopleAdapter(this);
		lvContact.setAdapter(adapter);
		indexBar.setListView(lvContact);
		list = new ArrayList<ContactBean>();
		showWaitDialog();
		Utils.getContacts2(this, this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ContactBean data = list.get(position - 1);
		Intent intent = new Intent();
		intent.putExtra("name", data.getName());
		intent.putExtra("phone", data.getPhone());
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void callback(String info) {
		
	}
	@Override
	public void callback(ArrayList<HashMap<String, String>> data) {
		setData(data);
		// Sorting happens before the handler message is sent, so the adapter always receives the
		// ordered list.
		Collections.sort(list, new PinyinComparator());
		mHandler.sendEmptyMessage(1);
	}
	
	private void setData(ArrayList<HashMap<String, String>> listData) {
		list.clear();
		for (int i = 0; i < listData.size(); i++) {
			
			HashMap<String, String> map = listData.get(i);
			String name = map.get("name");
			
			// The section key is the first character of the name's getSelling result, upper-cased.
			// For example, a result starting with "w" gives "W", while one starting with a digit
			// fails the [A-Z] test and is grouped under "#".
			String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
			ContactBean cb;
			if (sortString.matches("[A-Z]")) {
				cb = new ContactBean(sortString.toUpperCase(), name);
			} else {
				cb = new ContactBean("#", name);
			}
			String strPhone=map.get("phone");
			cb.setPhone(strPhone);
			list.add(cb);
		}
	}
}
