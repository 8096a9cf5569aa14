/*
 * Lists every stall of one parking lot, identified by the park_id fragment argument, and opens the
 * booking info screen for a tapped stall. init binds the pull-to-refresh list to an adapter over
 * the list field, then requests all stalls once. onSuccessHttp appends the reply into that same
 * list, so row positions from the adapter index it directly in onItemClick.
 */
package com.obbero.keepcool.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.OrderAllCarportAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.OrderAllCarportBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllCarportFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, ListItemClickListener {


    private PullToRefreshListView lv_all_carport;
    /**
     * Shared with the adapter. It is only ever appended to, and onItemClick reads it by row
     * position.
     */
    private List<OrderAllCarportBean.CarportBean> list;
    private OrderAllCarportAdapter orderCarportAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_carport, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {

        lv_all_carport = (PullToRefreshListView) view.findViewById(R.id.lv_all_carport);
        lv_all_carport.setOnRefreshListener(this);

        list = new ArrayList<>();
        // The adapter gets this fragment as its ListItemClickListener, so row clicks come back to
        // onItemClick.
        orderCarportAdapter = new OrderAllCarportAdapter(context, this, list);
        lv_all_carport.setAdapter(orderCarportAdapter);

        //获取全部车位信息
        if (Utils.isNetworkConnected(context)) {
            HashMap<String, String> map = new HashMap<>();
            // Precondition: the fragment arguments must hold park_id, which is read here and again
            // on each row click.
            map.put("park_id", getArguments().getString("park_id"));
            showWaitDialog();
            // The reply comes back to onSuccessHttp tagged Constant.HTTP_ALLSTALL. With no network
            // only a toast is shown and the list stays empty.
            AnsynHttpRequest.requestGetOrPost(2, "https://api.carport.example/index.php?r=default/homepage/allstall", map, this, Constant.HTTP_ALLSTALL);
        } else {
            ToastUtil.makeShortText(context, "请检查网络！");
        }


    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }


    /**
     * 车位条目点击，跳转到预约信息界面
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("park_id", getArguments().getString("park_id"));
        // type 0 marks a stall from the all-stalls list, while company stalls in
        // CarportInfoActivity are sent with type 1.
        intent.putExtra("type", "0");
        intent.putExtra("stall_id", list.get(position).getStall_id());
        startActivity(intent);
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);

        if (resultCode == Constant.HTTP_ALLSTALL) {

            OrderAllCarportBean orderAllCarportBean = GsonUtil.GsonToBean(responseInfo, OrderAllCarportBean.class);
            if (orderAllCarportBean.getState() == 1) {

                // A null list adds nothing. Otherwise the rows are appended, and the adapter must
                // be notified because it reads the shared list directly.
                if (orderAllCarportBean.getList() != null) {
                    list.addAll(orderAllCarportBean.getList());
                    orderCarportAdapter.notifyDataSetChanged();
                }

            } else {
                ToastUtil.makeShortText(context, orderAllCarportBean.getMessage());
            }
        }
    }
}
