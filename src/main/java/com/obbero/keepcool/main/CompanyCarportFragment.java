/*
 * Lists a parking lot's company stalls in a pull-to-refresh list and opens the order screen for a
 * tapped stall. When the view is created, it binds an adapter to the shared list. If the device is
 * online, it sends one request with the park_id argument and the current user's uid and token,
 * tagged HTTP_COMPANYSTALL. onSuccessHttp parses the reply, appends the stalls and refreshes the
 * adapter, so list order defines the positions onItemClick receives. The pull handlers are empty,
 * so data loads once per view creation.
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
import com.obbero.keepcool.adapter.OrderCompanyCarportAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.OrderCompanyCarportBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyCarportFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, ListItemClickListener {

    private PullToRefreshListView lv_company_carport;
    private OrderCompanyCarportAdapter orderCarportAdapter;
    private List<OrderCompanyCarportBean.CarportBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_company_carport,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView, because init looks up views inside the created
        // view.
        init(view);
    }

    private void init(View view) {
        lv_company_carport = (PullToRefreshListView) view.findViewById(R.id.lv_company_carport);
        lv_company_carport.setOnRefreshListener(this);
        // The adapter holds this same list instance, so later addAll plus notifyDataSetChanged is
        // enough to show new rows.
        list = new ArrayList<>();
        orderCarportAdapter = new OrderCompanyCarportAdapter(context,this,list);
        lv_company_carport.setAdapter(orderCarportAdapter);
        if( Utils.isNetworkConnected(context)){
            HashMap<String, String> map = new HashMap<>();
            // Requires a "park_id" string in the fragment arguments; onItemClick reads it again.
            map.put("park_id",getArguments().getString("park_id"));
            map.put("uid",UserInfoBean.getInstance().getUid());
            map.put("token",UserInfoBean.getInstance().getToken());
            showWaitDialog();
            // The fragment is its own callback; the Constant.HTTP_COMPANYSTALL code is how
            // onSuccessHttp recognises this reply.
            AnsynHttpRequest.requestGetOrPost(2,
                    "https://app.example/index.php?r=default/homepage/companystall", map, this, Constant.HTTP_COMPANYSTALL);
        }else{
            // Offline, no request is sent and the list stays empty; only a short toast is shown.
            ToastUtil.makeShortText(context,"请检查网络！");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onItemClick(int position) {
        // position indexes the same list the adapter shows; the order screen gets type "1", the
        // park_id and that row's company stall id.
        Intent intent = new Intent(context,OrderInfoActivity.class);
        intent.putExtra("park_id",getArguments().getString("park_id"));
        intent.putExtra("type","1");
        intent.putExtra("stall_id",list.get(position).getCompany_stall_id());
        startActivity(intent);
    }
    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == Constant.HTTP_COMPANYSTALL ){

            OrderCompanyCarportBean orderCompanysCarportBean= GsonUtil.GsonToBean(responseInfo,OrderCompanyCarportBean.class);
            // Only state 1 adds rows; any other state shows the server's message as a toast.
            if(orderCompanysCarportBean.getState() == 1){
                // A null stall list leaves the current rows unchanged.
                if (orderCompanysCarportBean.getList() != null) {
                    // Rows are appended, not replaced; init starts each view with a fresh empty
                    // list, so one response fills it once.
                    list.addAll(orderCompanysCarportBean.getList());
                    orderCarportAdapter.notifyDataSetChanged();
                }
            }else{
                ToastUtil.makeShortText(context,orderCompanysCarportBean.getMessage());
            }
        }
    }
}
