/*
 * Lists the user's rented-out parking spaces and lets a long press cancel one. getRentInfo posts
 * uid and token on create and on pull-down. The HTTP_RENTLIST reply refills the shared list with
 * list1 followed by list2 and refreshes the adapter. A long press stores the row in
 * selectedPosition and opens a confirm dialog whose right button calls cancelRent, which sends
 * that row's rent_id; the HTTP_RENTDEL reply then removes the same row. Every reply or failure
 * ends the pull-to-refresh animation.
 */
package com.obbero.keepcool.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.MyDialog;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.adapter.MyLeaseAdapter;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.MyRentBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.PullToRefreshViewUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLeaseActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2, MyDialog.ItemClickListener, AdapterView.OnItemLongClickListener {
    private TitleBar titleBar;
    private PullToRefreshListView lv_mylease;
    /**
     * Backing list shared with MyLeaseAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter always sees the same object.
     */
    private List<CarPortBean.CarPortDetailBean> list;
    private MyLeaseAdapter myLeaseAdapter;
    private MyDialog deleteDialog;
    /**
     * Index into list of the row chosen by the last long press; cancelRent and the HTTP_RENTDEL
     * success path both read it, so it must stay the same between the two.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylease);
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_mylease = (PullToRefreshListView) findViewById(R.id.lv_mylease);
        // The list exists before setAdapter and before getRentInfo, so neither the adapter nor a
        // reply sees a null list.
        list = new ArrayList<CarPortBean.CarPortDetailBean>();
        myLeaseAdapter = new MyLeaseAdapter(this, list);
        lv_mylease.setAdapter(myLeaseAdapter);
        PullToRefreshViewUtils.setText(lv_mylease);
        getRentInfo();
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        lv_mylease.setOnRefreshListener(this);
        lv_mylease.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        getRentInfo();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void left() {

    }

    @Override
    public void right() {
        cancelRent();
    }

    private void cancelRent() {
        if (Utils.isNetworkConnected(this)) {
            showWaitDialog();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("uid", UserInfoBean.getInstance().getUid());
            hashMap.put("token", UserInfoBean.getInstance().getToken());
            // rent_id comes from the row saved by the last long press.
            hashMap.put("rent_id", list.get(selectedPosition).getRent_id());
            AnsynHttpRequest.requestGetOrPost(2, "https://server.example/index.php?r=default/center/rentdel",
                    hashMap, this, Constant.HTTP_RENTDEL);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The reported position is shifted down by one to index list; a press reported at position
        // 1 maps to list element 0.
        selectedPosition = position - 1;
        // The dialog is built once and reused for later presses; its listener is this activity, so
        // its right button reaches cancelRent through right().
        if (deleteDialog == null) {
            deleteDialog = new MyDialog(this, "是否取消出租", R.style.MyDialogStyle, "");
            deleteDialog.setItemClickListener(this);
        }
        deleteDialog.show();
        return false;
    }

    /**
     * 获得车位信息 (出租列表)
     */
    private void getRentInfo() {
        if (Utils.isNetworkConnected(this)) {
            showWaitDialog();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("uid", UserInfoBean.getInstance().getUid());
            hashMap.put("token", UserInfoBean.getInstance().getToken());
            AnsynHttpRequest.requestGetOrPost(2, "https://server.example/index.php?r=default/center/rentlist",
                    hashMap, this, Constant.HTTP_RENTLIST);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
            // When offline the refresh is ended at once, because no reply will arrive to end it.
            lv_mylease.onRefreshComplete();
        }

    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);
        // The refresh is ended before the tag is checked, so both request types stop the
        // animation; onFailureHttp does the same on failure.
        lv_mylease.onRefreshComplete();
        if (resultCode == Constant.HTTP_RENTLIST) {
            MyRentBean myRentBean = GsonUtil.GsonToBean(responseInfo,
                    MyRentBean.class);
            if (myRentBean.getState() == 1) {
                // The list is cleared only on state 1, so the old rows stay when the server
                // reports an error.
                list.clear();
                // list1 rows come before list2 rows, so list positions, and with them
                // selectedPosition, follow that order.
                if (myRentBean.getList1() != null && myRentBean.getList1().size() > 0) {
                    list.addAll(myRentBean.getList1());
                }

                if (myRentBean.getList2() != null && myRentBean.getList2().size() > 0) {
                    list.addAll(myRentBean.getList2());
                }
                myLeaseAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.makeShortText(this, myRentBean.getMessage());
            }
        } else if (resultCode == Constant.HTTP_RENTDEL) {
            Bundle bundle = ParserFactory.parseBase(responseInfo);
            // The delete reply is read by ParserFactory.parseBase into a Bundle. On success the
            // row at selectedPosition is removed locally instead of the whole list being reloaded.
            if (bundle.get("state") == Integer.valueOf(1)) {
                ToastUtil.makeShortText(this, "取消成功");
                list.remove(selectedPosition);
                myLeaseAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.makeShortText(this, bundle.getString("message"));
            }
        }
    }

    @Override
    public void onFailureHttp(HttpException error, String msg) {
        super.onFailureHttp(error, msg);
        // Ends the pull-to-refresh header on a failed request, which would otherwise leave it
        // spinning.
        lv_mylease.onRefreshComplete();
    }
}
