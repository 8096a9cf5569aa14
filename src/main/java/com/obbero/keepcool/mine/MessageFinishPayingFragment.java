/*
 * Lists one category of messages in a pull-to-refresh list. onCreateView inflates the layout, sets
 * up the adapter over the messageData list, and requests type "1" messages with the user's uid and
 * token. Each response appends its entries to messageData and refreshes the adapter; a pull-down
 * clears the list first so entries are not duplicated. The adapter calls messageListener for each
 * row view with a type code. Code 2 stores the row's phone in mPhone and asks for confirmation,
 * after which dialogRightBtn dials it. Code 3 opens SharePemissionActivity for that row's lock id.
 */
package com.obbero.keepcool.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.MessageAdapter;
import com.obbero.keepcool.model.MyMessageBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.mycarport.SharePemissionActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表对应的Fragment
 */

public class MessageFinishPayingFragment extends BaseFragment implements
        MessageAdapter.MessageListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView lvMessage;
    private MessageAdapter adapter;
    private List<MyMessageBean.ListEntity> messageData;
    /**
     * This is set when a call row is tapped and read later by dialogRightBtn, so it carries the
     * number across the confirmation dialog; it starts empty.
     */
    private String mPhone = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_no_paying,
                container, false);
        // initView must run before message, because message calls onRefreshComplete on the list
        // when offline.
        initView();
        message("1");
        return rootView;
    }

    private void initView() {
        lvMessage = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_message);
        lvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvMessage.setOnRefreshListener( this);
        adapter = new MessageAdapter(getActivity(), this);
        adapter.setMessageType(1);
        lvMessage.setAdapter(adapter);
        messageData = new ArrayList<>();
        adapter.notifyDataChange(messageData);
    }

    @Override
    public void messageListener(View view, int type, final int position) {
        switch (type) {
            case 2:  // 拨打电话
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the listener is attached, but the row is
                        // looked up in messageData only at tap time, so the list must still hold
                        // that index then.
                        mPhone = messageData.get(position).getTelephone();
                        confirmDialog("您确定要拨打电话吗？", "否", "是").show();
                    }
                });
                break;
            case 3:  // 打开共享权限界面
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyMessageBean.ListEntity listEntity = messageData.get(position);
                        Intent intent = new Intent(getActivity(),
                                SharePemissionActivity.class);
                        intent.putExtra("stall_id", listEntity.getLock_id());
                        startActivity(intent);
                    }
                });
                break;
        }

    }

    @Override
    protected void dialogRightBtn() {
        super.dialogRightBtn();
        if (StringUtil.isPhoneNumber(mPhone)) {
            // DIAL opens the dialer with the number filled in instead of placing the call, and
            // only numbers that StringUtil.isPhoneNumber accepts reach this point.
            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + mPhone));
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);
        } else {
            ToastUtil.makeLongText(getActivity(),"对不起，该手机号不能拨打");
        }
    }

    /**
     * 获取消息
     */
    private void message(String type) {
        if (!Utils.isNetworkConnected(getActivity())) {
            ToastUtil.makeLongText(getActivity(),"对不起，请检查网络是否正常");
            // The refresh indicator is ended even when no request is sent, so an offline pull-down
            // does not stay in its refreshing state.
            lvMessage.onRefreshComplete();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("type", type);
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(
                    2, "https://api.example/index.php?r=default/center/message", map, this,
                    Constant.CENTER_MESSAGE);
        }
    }


    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // This is called before the result code is checked, so every successful response ends the
        // pull indicator.
        lvMessage.onRefreshComplete();
        if (resultCode == Constant.CENTER_MESSAGE) {
            MyMessageBean payBean = GsonUtil.GsonToBean(responseInfo, MyMessageBean.class);
            if (payBean != null && payBean.getState() == 1) {
                // A state-1 reply with a null list still refreshes the adapter and leaves the
                // existing entries as they are.
                if (payBean.getList() != null) {
                    messageData.addAll(payBean.getList());
                }
                adapter.notifyDataSetChanged();
            } else if (payBean != null) {
                ToastUtil.makeLongText(getActivity(),payBean.getMessage());
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The list is cleared only when online. Offline, message just shows a toast, and the
        // current entries stay on screen.
        if (Utils.isNetworkConnected(getActivity())) {
            messageData.clear();
            adapter.notifyDataSetChanged();
        }
        message("1");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }


}
