/*
 * Shows one paged list of carport entries for a community, fetched over HTTP with the type,
 * community id and distance that newInstanse packs into the arguments. onViewCreated reads those
 * arguments, builds the adapter and starts the first load. Pull-down resets to page 1 and replaces
 * the list; pull-up asks for the next page and appends it. The reply returns through
 * onSuccessHttp, matched by request code, and the shared flag and pageIndex fields decide whether
 * it replaces or extends the list. Tapping a row opens PersonalCarportActivity with that row's
 * bean when logged in, otherwise the login screen.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.keepcool.adapter.CarportShareTypeAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 小区车位的Fragment
 */
public class CarportShareTypeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,
        ListItemClickListener ,AdapterView.OnItemClickListener{
    private static final String TYPE = "type";
    private static final String COMMUNITY_ID = "community_id";
    private static final String DISTANCE = "distance";
    private PullToRefreshListView lv_carport_share;
    private TextView tv_tip;
    private CarportShareTypeAdapter adapter;
    private List<CarPortBean.CarPortDetailBean> list;
    /**
     * True when the pending load should replace the list, as on a refresh; false when it appends a
     * further page. It is read again when the reply or a network failure arrives.
     */
    private boolean flag;
    private int type;
    private String community_id;
    /**
     * Page number sent to the server; it starts at 1, and the failure paths move it back by one
     * after a pull-up.
     */
    private int pageIndex = 1;
    private String distance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carport_share_type, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before setListener, because it creates the adapter that setListener
        // hooks into.
        initView(view);
        setListener();


    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // Without a type key, the fields keep their defaults: type 0, and a null community id and
        // distance.
        if (bundle.containsKey(TYPE)) {
            type = bundle.getInt(TYPE, 0);
            community_id = bundle.getString(COMMUNITY_ID);
            distance = bundle.getString(DISTANCE);
        }
        list = new ArrayList<>();
        lv_carport_share = (PullToRefreshListView) view.findViewById(R.id.lv_carport_share);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        initData();

    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new CarportShareTypeAdapter(context, list);
        adapter.setDistance(distance);
        lv_carport_share.setAdapter(adapter);
        // Only this first load shows the wait dialog; later loads rely on the pull indicator
        // instead.
        getCommunityList(true);
    }


    private void setListener() {
        lv_carport_share.setOnRefreshListener(this);
        adapter.setListItemClickListener(this);
        lv_carport_share.setOnItemClickListener(this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageIndex = 1;
        flag = true;
        getCommunityList(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is incremented before the request, so page 2 becomes 3.
        pageIndex++;
        flag = false;
        getCommunityList(false);

    }

    /**
     * The values are stored in a Bundle so that initView can read them back after the fragment is
     * created.
     */
    public static CarportShareTypeFragment newInstanse(int type, String community_id, String distance) {
        CarportShareTypeFragment carportShareTypeFragment = new CarportShareTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putString(COMMUNITY_ID, community_id);
        bundle.putString(DISTANCE, distance);
        carportShareTypeFragment.setArguments(bundle);
        return carportShareTypeFragment;
    }

    /**
     * 小区列表获取
     */
    private void getCommunityList(boolean isShow) {
        // When offline, no request is sent; the toast and onRefreshComplete keep a pull gesture
        // from spinning forever.
        if (Utils.isNetworkConnected(context)) {
            if (isShow) {
                showWaitDialog();
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("community_id", community_id);
            params.put("type", String.valueOf(type));
            params.put("page", String.valueOf(pageIndex));
            params.put("uid", UserInfoBean.getInstance().getUid());
            params.put("token", UserInfoBean.getInstance().getToken());
            // onSuccessHttp switches on this request code to recognise the reply.
            AnsynHttpRequest.requestGetOrPost(2, "https://app.carport.example/index.php?r=default/kt/indivalstall",
                    params, this, 10028);
        } else {
            ToastUtil.makeShortText(context, "请检查网络!");
            lv_carport_share.onRefreshComplete();
            // A pull-up that loads nothing asks the same page again next time.
            if (!flag) {
                pageIndex--;
            }
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        switch (resultCode) {
            case 10028:
                CarPortBean carPortBean = GsonUtil.GsonToBean(responseInfo, CarPortBean.class);
                // A state of 1 marks success; any other state shows the server's message instead.
                if (carPortBean.getState() == 1) {
                    if (flag) {
                        // A refresh clears the list first, so page 1 replaces the old rows; a
                        // pull-up keeps them and appends.
                        list.clear();
                    }
                    if (carPortBean.getList() != null && carPortBean.getList().size() > 0) {
                        list.addAll(carPortBean.getList());
                    }
                    adapter.notifyDataSetChanged();
                    // The tip appears only when no rows are left after merging, for example when a
                    // refresh returns an empty page.
                    if (list.size() > 0) {
                        tv_tip.setVisibility(View.GONE);
                    } else {
                        tv_tip.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.makeShortText(context, carPortBean.getMessage());
                    if (!flag) {
                        // A failed pull-up steps the page back, so 3 returns to 2 and the next
                        // pull-up asks for page 3 again.
                        pageIndex--;
                    }
                }
                // The indicator is closed after both success and failure, but only if a pull
                // gesture started it.
                if (lv_carport_share != null && lv_carport_share.isRefreshing()) {
                    lv_carport_share.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        if (UserInfoBean.getInstance().isLogin()) {
            Intent intent = new Intent(context, PersonalCarportActivity.class);
            // The adapter callback's position indexes list directly, unlike the list view's click
            // below.
            intent.putExtra("CarPortDetailBean", list.get(position));
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Subscriber(tag = "tag_rent_pay_finish")
    public void receiveOrderDetail(String etag) {
         /* 车位出租详情页支付成功后刷新list列表*/
        pageIndex = 1;
        flag = true;
        getCommunityList(false);
        // Removing the sticky event stops the same notice from triggering another reload.
        EventBus.getDefault().removeStickyEvent(etag.getClass(), "tag_rent_pay_finish");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UserInfoBean.getInstance().isLogin()) {
            Intent intent = new Intent(context, PersonalCarportActivity.class);
            // The pull-to-refresh list view counts a header row first, so position 1 maps to list
            // index 0.
            intent.putExtra("CarPortDetailBean", list.get(position - 1));
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
    }
}
