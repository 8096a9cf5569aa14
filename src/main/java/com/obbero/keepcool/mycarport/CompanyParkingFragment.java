/*
 * Shows the user's company parking stall in a pull-to-refresh panel and opens
 * ParkingControlActivity for its lock. On creation it either renders the last stall response
 * cached in UserInfoBean, when offline, or sends a fresh request; a pull-down sends the request
 * again. Every successful response is cached before setCompanyCarport parses it, fills the text
 * views and sets the two fields that the control screen later receives. The control button only
 * does anything after a response with state 1 has filled mStallLock.
 */
package com.obbero.keepcool.mycarport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.R;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.CompanyParkingBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.HashMap;

public class CompanyParkingFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private TextView btnControl;
    private TextView tvCompanyName;
    private TextView tvLockPosition;
    private TextView tvPortNum;
    private TextView tvBackgroung;
    private LinearLayout llView;
    private PullToRefreshScrollView sc;
    /**
     * Set only by setCompanyCarport: mStallLock takes the bean's physical address and mStallPhone
     * takes its stall_lock value, and onClick sends both as intent extras.
     */
    private String mStallLock;
    private String mStallPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_company_parking, container, false);
        initView();
        // Offline, the raw response cached by the last successful request is rendered instead. If
        // nothing was ever cached, the panel stays invisible.
        if (!Utils.isNetworkConnected(getActivity())) {
        	String resultInfo = UserInfoBean.getInstance().getCompanyCarport();
            if (!StringUtil.isEmpty(resultInfo)) {
                setCompanyCarport(resultInfo);
            }
        } else {
            getCompanylist();
        }
        return rootView;
    }

    private void initView() {
        sc = (PullToRefreshScrollView) rootView.findViewById(R.id.sc);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered.
        sc.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        llView = (LinearLayout) rootView.findViewById(R.id.ll_view);
        // The panel stays hidden until a response with at least one non-empty field is rendered.
        llView.setVisibility(View.INVISIBLE);
        tvCompanyName = (TextView) rootView.findViewById(R.id.tv_company_name);
        tvBackgroung = (TextView) rootView.findViewById(R.id.tv_background);
        tvPortNum = (TextView) rootView.findViewById(R.id.tv_carport_number);
        tvLockPosition = (TextView) rootView.findViewById(R.id.tv_parking_position);
        btnControl = (TextView) rootView.findViewById(R.id.btn_company_contral);
        btnControl.setOnClickListener(this);
        sc.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_company_contral:
            	// This catches a click before any successful response, or after a response whose
            	// physical address was empty. The user gets a toast and no screen opens.
            	if (StringUtil.isEmpty(mStallLock)) {
            		ToastUtil.makeLongText(getActivity(), "对不起，车锁信息有误，暂时不能操作");
            		break;
				}
                Intent intent = new Intent(getActivity(), ParkingControlActivity.class);
                intent.putExtra("stall_lock", mStallLock);
                intent.putExtra("bind_phone", mStallPhone);
                getActivity().startActivity(intent);
                break;
        }
    }

    private void getCompanylist() {
        // Completing the refresh here stops the pull-down spinner when no request is sent; no wait
        // dialog is shown in this branch.
        if (!Utils.isNetworkConnected(getActivity())) {
            ToastUtil.makeLongText(getActivity(), "对不起，请检查网络是否正常");
            sc.onRefreshComplete();
        } else {
            HashMap<String, String> map = new HashMap<>();
            // Credentials come from the UserInfoBean singleton. The reply arrives in
            // onSuccessHttp, tagged with Constant.STALL_COMPANYLIST.
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/stall/companylist", map, CompanyParkingFragment.this, Constant.STALL_COMPANYLIST);
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
    	// The refresh is completed before the result code is checked, so the spinner stops for any
    	// result code.
    	sc.onRefreshComplete();
        super.onSuccessHttp(responseInfo, resultCode);
        if (resultCode == Constant.STALL_COMPANYLIST) {
        	// Storing the raw text rather than the parsed bean lets onCreateView parse it again
        	// later when offline.
        	UserInfoBean.getInstance().setCompanyCarport(responseInfo);
            setCompanyCarport(responseInfo);
        }
    }
    
    /**
     * A null bean from unparsable input is ignored silently. Any state other than 1 only shows the
     * server's message and leaves the views unchanged.
     */
    private void setCompanyCarport(String responseInfo){
    	CompanyParkingBean companyParkingBean = GsonUtil.GsonToBean(responseInfo, CompanyParkingBean.class);
        if (companyParkingBean != null) {
            if (companyParkingBean.getState() == 1) {
                tvCompanyName.setText(companyParkingBean.getCompany_name());
                tvLockPosition.setText(companyParkingBean.getPark_address());
                mStallLock = companyParkingBean.getPhysical_Address();
                mStallPhone = companyParkingBean.getStall_lock();
                // Type "1" and "2" map to the two labels; any other value leaves stallType null,
                // so the background label is cleared.
                String stallType = null;
                if ("1".equals(companyParkingBean.getStall_type())) {
                	stallType = "地下";
                } else if ("2".equals(companyParkingBean.getStall_type())) {
                	stallType = "地上";
				}
                tvBackgroung.setText(stallType);
                tvPortNum.setText(companyParkingBean.getStall_name());
				// The panel is hidden only when the name, address, lock and stall name are all
				// empty. For example, a response with only a stall name still shows the panel.
				if (StringUtil.isEmpty(companyParkingBean.getCompany_name())
						&& StringUtil.isEmpty(companyParkingBean
								.getPark_address())
						&& StringUtil.isEmpty(mStallLock)
						&& StringUtil.isEmpty(companyParkingBean
								.getStall_name())) {
					llView.setVisibility(View.INVISIBLE);
				} else {
					llView.setVisibility(View.VISIBLE);
				}
            } else {
                ToastUtil.makeLongText(getActivity(), companyParkingBean.getMessage());
            }
        }
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getCompanylist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}
}
