/*
 * Runs a paged carport search by name, fetching a one-shot location before every request so each
 * query carries the user's current coordinates. A search button, the keyboard search action,
 * pull-down and pull-up all set the shared name, page and mode fields and then start the location
 * client. onLocationChanged hands the location to searchCarport, which posts the request tagged
 * with Constant.HTTP_LOCKSEARCH, and onSuccessHttp either replaces or extends the list the adapter
 * displays. Any failure along that chain ends the refresh animation and, after a pull-up, rolls
 * the page number back.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.adapter.SearchCarportdapter;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.LogUtil;
import com.obbero.utils.PullToRefreshViewUtils;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车位搜索页面
 */
public class CarportSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,
        View.OnClickListener, AMapLocationListener, AdapterView.OnItemClickListener {

    private TitleBar titleBar;
    private TextView tv_search, tv_tip;
    private EditText et_search_name;
    private PullToRefreshListView lv_carport_search;
    private SearchCarportdapter searchCarportdapter;
    /**
     * This list is handed to the adapter once and then only mutated in place, so it is always the
     * adapter's data and notifyDataSetChanged is enough to redraw.
     */
    private List<CarPortBean.CarPortDetailBean> list;
    private String name;
    /**
     * Starts true so the first search shows a wait dialog; both pull handlers clear it and nothing
     * here sets it back.
     */
    private boolean isShow = true;
    /**
     * True means the next successful response replaces the list (new search or pull-down); false
     * means it is appended (pull-up).
     */
    private boolean flag;
    /**
     * Pages start at 1; a pull-up advances it before the request and failure paths undo that step.
     */
    private int pageIndex = 1;

    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport_search);

        // init must run first because setListener attaches to the views and client that init
        // creates.
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        lv_carport_search = (PullToRefreshListView) findViewById(R.id.lv_carport_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        et_search_name = (EditText) findViewById(R.id.et_search_name);
        PullToRefreshViewUtils.setText(lv_carport_search);

        list = new ArrayList<>();
        searchCarportdapter = new SearchCarportdapter(this, list);
        lv_carport_search.setAdapter(searchCarportdapter);

        // The application context keeps the location client from holding a reference to this
        // activity.
        mlocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        // With once-location set, each startLocation call delivers a single fix to
        // onLocationChanged, which in turn triggers exactly one search request.
        mlocationClient.setLocationOption(mLocationOption);

    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        tv_search.setOnClickListener(this);
        lv_carport_search.setOnRefreshListener(this);
        lv_carport_search.setOnItemClickListener(this);
        et_search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers the enter key, so both a hardware enter and the soft
                // keyboard's search key start a search.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    name = et_search_name.getText().toString().trim();
                    if (StringUtil.isEmpty(name)) {
                        ToastUtil.makeShortText(CarportSearchActivity.this, "请输入搜索名称");
                        // Returning false on empty input leaves the editor action unconsumed;
                        // otherwise the action is always reported as handled.
                        return false;
                    }
                    searchCarportdapter.setLikeName(name);
                    flag = true;
                    // A new search always restarts at page 1 in replace mode, whatever page the
                    // previous search reached.
                    pageIndex = 1;
                    mlocationClient.startLocation();
                }
                return true;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        flag = true;
        isShow = false;
        // Pull-down reloads from page 1, replacing the current results.
        pageIndex = 1;
        mlocationClient.startLocation();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        flag = false;
        isShow = false;
        // Example: with page 3 shown, a pull-up requests page 4; if that fails the page returns to
        // 3, so the next pull-up asks for 4 again.
        pageIndex++;
        mlocationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                name = et_search_name.getText().toString().trim();
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.makeShortText(this, "请输入搜索名称");
                    return;
                }
                searchCarportdapter.setLikeName(name);
                flag = true;
                pageIndex = 1;
                mlocationClient.startLocation();
                break;
        }
    }

    /**
     * 搜索车位
     */
    private void searchCarport(double lon, double lat) {
        if (Utils.isNetworkConnected(this)) {
            // The dialog is shown only for searches started before any pull gesture, because the
            // pull handlers clear isShow.
            if (isShow) {
                showWaitDialog();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("longitude", String.valueOf(lon));
            map.put("latitude", String.valueOf(lat));
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            // Sends the name captured when the search was started, so pull-up pages keep using
            // that name even if the text box was edited since.
            map.put("name", name);//车位名称
            map.put("page", String.valueOf(pageIndex));
            // The result code tags the response so onSuccessHttp can route it to the search
            // branch.
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/homepage/locksearch", map,
                    CarportSearchActivity.this, Constant.HTTP_LOCKSEARCH);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
            lv_carport_search.onRefreshComplete();
            // A pull-up that loads nothing asks the same page again next time.
            if (!flag) {
                pageIndex--;
            }
        }
    }


    /**
     * A null location is ignored; a nonzero error code ends the refresh and, for a pull-up, undoes
     * the page increment, as searchCarport does when there is no network.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                LogUtil.e(amapLocation.getAddress() + ",纬度" + amapLocation.getLatitude() + ",经度" + amapLocation.getLongitude());
                searchCarport(amapLocation.getLongitude(), amapLocation.getLatitude());
            } else {
                ToastUtil.makeShortText(this, "定位失败");
                lv_carport_search.onRefreshComplete();
                if (!flag) {
                    pageIndex--;
                }
            }
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);

        switch (resultCode) {
            case Constant.HTTP_LOCKSEARCH:
                CarPortBean carPortBean = GsonUtil.GsonToBean(responseInfo, CarPortBean.class);
                if (carPortBean.getState() == 1) {
                    // In replace mode the old results are cleared only once a successful response
                    // arrives, so a failed refresh keeps showing the previous list.
                    if (flag) {
                        list.clear();
                    }
                    if (carPortBean.getList() != null && carPortBean.getList().size() > 0) {
                        list.addAll(carPortBean.getList());
                    }
                    searchCarportdapter.notifyDataSetChanged();

                    // The empty-result tip depends on the whole accumulated list, not this page,
                    // so an empty later page keeps earlier results visible.
                    if (list.size() > 0) {
                        tv_tip.setVisibility(View.GONE);
                    } else {
                        tv_tip.setVisibility(View.VISIBLE);
                    }

                } else {
                    ToastUtil.makeShortText(this, carPortBean.getMessage());
                    // A rejected pull-up request rolls back its page number; replace-mode requests
                    // are already at page 1 and need no rollback.
                    if (!flag) {
                        pageIndex--;
                    }
                }

                // Ends the pull animation on both success and rejection; the check skips the call
                // when no refresh is running, such as for a button search.
                if (lv_carport_search != null && lv_carport_search.isRefreshing()) {
                    lv_carport_search.onRefreshComplete();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deactivate();
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Stops and destroys the client only if it exists, then clears the reference, so a second
        // call does nothing.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list index is the clicked position minus one; clicking position 1 opens list.get(0)
        // and passes that bean to the detail screen as an extra.
        CarPortBean.CarPortDetailBean detailBean = list.get(position - 1);
        Intent intent = new Intent(this, PersonalCarportActivity.class);
        intent.putExtra("CarPortDetailBean", detailBean);
        startActivity(intent);
    }
}
