/*
 * Lists parking communities near the user, one server page at a time. Each load, whether the first
 * one, a pull, a sort choice or a return from login, starts a single location fix.
 * onLocationChanged hands the coordinates to getRentInfo, which requests the page for the current
 * sort, and onSuccessHttp replaces or extends the list. The fields flag, isShow, pageIndex and
 * type are set before startLocation and read only when the fix and then the response arrive, so a
 * load's settings must be in place before the fix is started.
 */
package com.obbero.keepcool.carportshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.keepcool.adapter.CarportShareAdapter;
import com.obbero.keepcool.listener.ListItemClickListener;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.keepcool.model.VillageDepotBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.LogUtil;
import com.obbero.utils.PullToRefreshViewUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarportShareListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, ListItemClickListener, AMapLocationListener, AdapterView.OnItemClickListener {
    private TextView tv_search;
    private TextView tv_sort;
    private RelativeLayout rl_sort;
    private PullToRefreshListView lv_carport_share;
    private PopupWindow sortPop;
    private CarportShareAdapter carportshareAdapter;
    private List<VillageDepotBean.ListEntity> list;
    //声明mlocationClient对象
    private AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;
    /**
     * True makes the next successful response replace the list; false appends it as a further page
     * and lets a failed load step pageIndex back. It starts false, so the first load appends to
     * the empty list.
     */
    private boolean flag;
    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    private final int REQUEST_CODE_LOING=1;
    /**
     * Server page to ask for: reset to 1 by a pull-down or a sort choice, and raised by one on
     * pull-up.
     */
    private int pageIndex=1;
    /**
     * Whether getRentInfo shows the wait dialog: pulls clear it, sort choices set it.
     */
    private boolean isShow=true;
    /**
     * Sort order: 0, the default, asks for the distance list; any other value asks for the fee
     * list.
     */
    private int type;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carport_share_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        setListener();
    }

    private void init(View view) {
        lv_carport_share = (PullToRefreshListView) view.findViewById(R.id.lv_carport_share);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        rl_sort = (RelativeLayout) view.findViewById(R.id.rl_sort);
        list = new ArrayList<>();
        carportshareAdapter = new CarportShareAdapter(context, list, this);
        lv_carport_share.setAdapter(carportshareAdapter);
        PullToRefreshViewUtils.setText(lv_carport_share);
        //初始化定位
        mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // In single-fix mode each startLocation yields one callback, so every later load calls
        // startLocation again.
        mlocationClient.startLocation();
    }

    private void setListener() {
        lv_carport_share.setOnRefreshListener(this);
        tv_search.setOnClickListener(this);
        tv_sort.setOnClickListener(this);
        lv_carport_share.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search:
                Intent intent = new Intent(context, CarportSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_sort:
                // tv_sort toggles the sort popup.
                if (sortPop != null && sortPop.isShowing()) {
                    sortPop.dismiss();
                } else {
                    showSortPop();
                }
                break;
            case R.id.tv_distance_sort:
                sortByDistansce();
                break;
            case R.id.tv_time_sort:
                sortFee();
                break;
            case R.id.blank_view:
                if (sortPop != null && sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                break;
        }
    }

    /**
     * Sorts by fee as a fresh page 1 that replaces the list, with the wait dialog shown. The popup
     * is non-null here because its buttons only exist inside it.
     */
    private void sortFee() {
        type=1;
        pageIndex=1;
        flag=true;
        isShow=true;
        sortPop.dismiss();
        tv_sort.setText("按收费标准排序");
        mlocationClient.startLocation();
    }

    /**
     * Same as sortFee, with type 0 for distance.
     */
    private void sortByDistansce() {
        type=0;
        pageIndex=1;
        flag=true;
        isShow=true;
        sortPop.dismiss();
        tv_sort.setText("按距离排序");
        mlocationClient.startLocation();
    }
    private void showSortPop() {
        // The arrow points up while the popup is open; the dismiss listener below turns it back.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_top_sort);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_sort.setCompoundDrawables(null, null, drawable, null);
        // The popup is built once and reused; being focusable and outside-touchable, it closes on
        // an outside touch or back, and blank_view closes it for taps on its empty area.
        if (sortPop == null) {
            sortPop = new PopupWindow(context);
            sortPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sortPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sortPop.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
            sortPop.setOutsideTouchable(true);
            sortPop.setFocusable(true);
            View sort_view = LayoutInflater.from(context).inflate(R.layout.sort_layout, null);
            sort_view.findViewById(R.id.tv_distance_sort).setOnClickListener(this);
            sort_view.findViewById(R.id.tv_time_sort).setOnClickListener(this);
            sort_view.findViewById(R.id.blank_view).setOnClickListener(this);
            sortPop.setContentView(sort_view);
            sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_botton_sort);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_sort.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }

        sortPop.showAsDropDown(rl_sort);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads page 1 and replaces the list, with the pull indicator instead of the
        // wait dialog.
        flag=true;
        isShow=false;
        pageIndex=1;
        mlocationClient.startLocation();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag=false;
        isShow=false;
        // The page number is raised before the fix; a failed fix, network check or server state
        // lowers it again.
        pageIndex++;
        mlocationClient.startLocation();
    }

    /**
     * Reached from the adapter with a list index, so it indexes list directly; the two extras are
     * the ones CarportShareClassifyActivity reads.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, CarportShareClassifyActivity.class);
        intent.putExtra("community_id", list.get(position).getCommunity());
        intent.putExtra("distance", String.valueOf(list.get(position).getDistance()));
        startActivity(intent);
    }
    @Override
    protected void dialogRightBtn() {
        super.dialogRightBtn();
        // After the base handling, opens login for a result; onActivityResult reloads on success.
        Intent intent_login = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent_login, REQUEST_CODE_LOING);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 sends a request. On any other code nothing is loaded and a pull
            // ends.
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                LogUtil.e(aMapLocation.getAddress() + ",纬度" + aMapLocation.getLatitude() + ",经度" + aMapLocation.getLongitude());
                // Arguments go longitude first, matching getRentInfo(lon, lat).
                getRentInfo(aMapLocation.getLongitude(), aMapLocation.getLatitude());
            } else {
                ToastUtil.makeShortText(context, "定位失败");
                lv_carport_share.onRefreshComplete();
                // Example: a pull-up to page 3 whose fix fails returns pageIndex to 2.
                if (!flag) {
                    pageIndex--;
                }
            }
        }
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Stops and releases the client, then nulls it so onActivityResult no longer reloads.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        deactivate();
    }
    private void getRentInfo(double lon, double lat) {
        if (Utils.isNetworkConnected(context)) {
            // Pulls pass false here, since the list shows its own refresh indicator.
            if (isShow){
                showWaitDialog();
            }
            Map<String, String> bizParams = new HashMap<String, String>();
            bizParams.put("longitude", String.valueOf(lon));
            bizParams.put("latitude", String.valueOf(lat));
            // Each request carries the uid and token from UserInfoBean, and tag 10006 routes its
            // response to the matching case in onSuccessHttp.
            bizParams.put("uid", UserInfoBean.getInstance().getUid());
            bizParams.put("token", UserInfoBean.getInstance().getToken());
            bizParams.put("page", String.valueOf(pageIndex));
            // type 0 picks the communitylist endpoint, any other value communityprice.
            String url=type==0?"https://app.parking.example/index.php?r=default/kt/communitylist":"https://app.parking.example/index.php?r=default/kt/communityprice";
            AnsynHttpRequest.requestGetOrPost(2, url, bizParams, this, 10006);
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
    public void onSuccessHttp(String responseInfo, int requestTag) {
        super.onSuccessHttp(responseInfo, requestTag);
        switch (requestTag) {
            case 10006:
                VillageDepotBean villageDepotBean = GsonUtil.GsonToBean(responseInfo, VillageDepotBean.class);
                // Only state 1 counts as success; any other state shows the server message.
                if (villageDepotBean.getState() == 1) {
                    // When flag is true the list is cleared first, so refreshes and sort changes
                    // replace the rows; when false the rows are kept and the page is appended.
                    if (flag) {
                        list.clear();
                    }
                    // Example: after a pull-up to page 3 that returns an empty list, nothing is
                    // added and pageIndex stays 3, so the next pull-up asks for page 4.
                    if (villageDepotBean.getList() != null && villageDepotBean.getList().size() > 0) {
                        list.addAll(villageDepotBean.getList());
                    }
                    carportshareAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.makeShortText(context, villageDepotBean.getMessage());
                    if (!flag) {
                        pageIndex--;
                    }
                }
                // The indicator is ended only while a pull is running, so sort and first loads
                // skip it.
                if (lv_carport_share != null && lv_carport_share.isRefreshing()) {
                    lv_carport_share.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful login the list is emptied and reloaded with the current flag, page and
        // sort; after deactivate the client is null and nothing reloads.
        if (requestCode==REQUEST_CODE_LOING){
            if (resultCode== Activity.RESULT_OK){
                if (mlocationClient!=null){
                    list.clear();
                    carportshareAdapter.notifyDataSetChanged();
                    mlocationClient.startLocation();
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, CarportShareClassifyActivity.class);
        // The ListView reports positions one above the list index, so position 3 opens
        // list.get(2).
        intent.putExtra("community_id", list.get(position - 1).getCommunity());
        intent.putExtra("distance", String.valueOf(list.get(position - 1).getDistance()));
        startActivity(intent);
    }
}
