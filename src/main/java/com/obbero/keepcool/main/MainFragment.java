/*
 * Shows a map centred on the device, fetches nearby parking lots for that position and draws each
 * lot as a priced marker whose tap opens a details popup. Locating starts once the view exists.
 * The first location answer, good or failed, sends coordinates (or a fixed fallback pair) to the
 * home-page request and stops the client. The HTTP callback appends lots to the shared list, and
 * list indices double as marker titles, so marker taps and initCarInfo find a lot by parsing the
 * title. Whenever a user id is stored, an order request updates the title bar's right-hand text
 * and the cached order value that rightClick checks.
 */
package com.obbero.keepcool.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.lidroid.xutils.exception.HttpException;
import com.obbero.KeepCoolProject.BaseFragment;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.mine.MyOrderActivity;
import com.obbero.keepcool.model.ParkingLotBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.login.LoginActivity;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.LogUtil;
import com.obbero.utils.ScreenUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,AMapLocationListener, AMap.OnMarkerClickListener,MainActivity.LoginSuccessListener {
	private TextView tv_search_name;
	private ImageView iv_zoomin,iv_zoomout;
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private UiSettings mUiSettings;
	private TitleBar title_bar;
	private List<ParkingLotBean.ParkingLotDetailBean> list;
	private View bottom_view;
	private PopupWindow popupWindow;
	/**
	 * Request code for the login screen opened from the search field; onActivityResult re-checks
	 * the order only for this code together with RESULT_OK.
	 */
	private final int REQUEST_CODE_LOING=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_main,null);
		((MainActivity)getActivity()).setLoginSuccessListener(this);
		return view;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init must run before setListener and activateLocation, because both use the views and
		// the map that it looks up.
		init(view,savedInstanceState);
		setListener();
		activateLocation();
	}
	
	private void setListener(){
		title_bar.setTopBarClickListener(this);
		tv_search_name.setOnClickListener(this);
		iv_zoomin.setOnClickListener(this);
		iv_zoomout.setOnClickListener(this);
	}
	
	private void init(View view,Bundle savedInstanceState){
		title_bar=(TitleBar)view.findViewById(R.id.title_bar);
		bottom_view=view.findViewById(R.id.bottom_view);
		tv_search_name=(TextView)view.findViewById(R.id.tv_search_name);
		iv_zoomin=(ImageView)view.findViewById(R.id.iv_zoomin);
		iv_zoomout=(ImageView)view.findViewById(R.id.iv_zoomout);
		mapView = (MapView)view.findViewById(R.id.mapView);
		// The MapView must receive onCreate with the saved state before getMap is used; the
		// lifecycle overrides below forward onResume, onPause, onSaveInstanceState and onDestroy
		// to it in step.
		mapView.onCreate(savedInstanceState);
		// The map is set up once per fragment instance: the built-in zoom and location buttons are
		// hidden in favour of the layout's own zoom icons, and the camera starts at zoom 15.
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(false);
			aMap.setMyLocationEnabled(true);
			aMap.setOnMarkerClickListener(this);
			MyLocationStyle myLocationStyle=new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		}
		// Recreated with each view, because markers refer to lots by index, so list order must
		// match the order in which markers were added.
		list=new ArrayList<>();
	}
	
	private void checkOrder(){
		// Sends the stored uid and token; the reply arrives in onSuccessHttp under
		// Constant.HTTP_ORDER.
		if(Utils.isNetworkConnected(context)){
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("uid", UserInfoBean.getInstance().getUid());
			map.put("token", UserInfoBean.getInstance().getToken());
			AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/login/order", map,this,Constant.HTTP_ORDER);
		}else{
			ToastUtil.makeShortText(context, "请检查网络!");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// The order is re-checked on every resume, but only once a user id is stored, so a
		// logged-out user sends no order request.
		if(!StringUtil.isEmpty(UserInfoBean.getInstance().getUid())){
			checkOrder();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Locating runs on through a pause until its first answer, which stops it, or until here.
		stopLocation();
	}
	
	@Override
	public void leftClick() {
		// Markers and lots are cleared together so that new indices start again at zero;
		// restarting location then re-fetches lots on its first answer.
		aMap.clear();
		list.clear();
		activateLocation();
		if(!StringUtil.isEmpty(UserInfoBean.getInstance().getUid())){
			checkOrder();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_search_name://跳转到车场搜索界面
			// When not logged in, login is opened for a result, so a successful login leads to
			// checkOrder through onActivityResult.
			if(UserInfoBean.getInstance().isLogin()){
				Intent intent=new Intent(context,ParkingLotSearchActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(context,LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE_LOING);
			}
			break;
		case R.id.iv_zoomin://地图放大
			changeCamera(CameraUpdateFactory.zoomIn());
			break;
		case R.id.iv_zoomout://地图缩小
			changeCamera(CameraUpdateFactory.zoomOut());
			break;
		}
	}
	
	
	@Override
	public void rightClick() {
		// The order value comes from the last order reply; "0" means no order is in use, so
		// nothing opens.
		if(!UserInfoBean.getInstance().getOrder().equals("0")){
			Intent intent=new Intent(context,MyOrderActivity.class);
			startActivity(intent);
		}
	}

	private void initCarInfo(View view,String title){
		// The title is the lot's index in list; for example, title "2" selects the third lot.
		final ParkingLotBean.ParkingLotDetailBean parkingLotBean=list.get(Integer.valueOf(title));
		view.findViewById(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Intent intent=new Intent(context,CarportInfoActivity.class);
				intent.putExtra("parkinfo", parkingLotBean);
				startActivity(intent);
				// Closes the popup after starting the details screen, so it is no longer showing
				// on return.
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		((TextView)view.findViewById(R.id.tv_carport_name)).setText(parkingLotBean.getName());
		((TextView)view.findViewById(R.id.tv_distance)).setText(String.valueOf(parkingLotBean.getDistance())+"米");
		((TextView)view.findViewById(R.id.tv_carport_type)).setText(parkingLotBean.getType().equals("1")?"地下":"地上");
		((TextView)view.findViewById(R.id.tv_carport_count)).setText("剩余约"+parkingLotBean.getAvailble()+"个");
	}

	private void changeCamera(CameraUpdate update) {
		// Animates over 1000 ms with no completion callback.
		aMap.animateCamera(update, 1000, null);
	}

	/**
	 * 开始定位
	 */
	protected void activateLocation() {
		// A client is built only on first use or after stopLocation has cleared it; otherwise the
		// existing client is simply restarted.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 每隔5秒发起一次定位请求
			mLocationOption.setOnceLocation(false);
			mLocationOption.setInterval(5000);
			mlocationClient.startLocation();
		} else {
			mlocationClient.startLocation();
		}

	}
	/**
	 * 停止定位
	 * */
	protected void stopLocation() {
		if (null != mlocationClient) {
			mlocationClient.stopLocation();
			// onDestroy releases the client, so the field is cleared and the next activateLocation
			// builds a new one.
			mlocationClient.onDestroy();
		}
		mlocationClient=null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if(aMapLocation != null){
			Log.e("Log", "定位=aMapLocation.getErrorCode()=="+aMapLocation.getErrorCode());
			// Error code 0 is success: lots are fetched for that point, the camera animates there
			// at zoom 15, and an untitled marker is added for the device, which onMarkerClick
			// ignores.
			if (aMapLocation != null &&aMapLocation.getErrorCode() == 0) {
				//如果定位成功 
				LogUtil.e(aMapLocation.getAddress()+",纬度"+aMapLocation.getLatitude()+",经度"+aMapLocation.getLongitude()+"");
				lfIndex(aMapLocation.getLongitude(),aMapLocation.getLatitude());
				aMap.animateCamera( CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()),15));
				aMap.addMarker(new MarkerOptions()
				 .position(new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude()))
				 .anchor(0.5f,0.5f)
				 .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
				 // Stopping after the first fix means each activateLocation call yields a single
				 // answer despite the 5 s interval.
				 stopLocation();
			}else{
				stopLocation();
				// On a failed fix, lots are fetched for a fixed fallback longitude/latitude pair
				// and the map zooms out to 11 without moving the camera to that point.
				lfIndex(116.403438,39.924450);
				aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if(marker.getTitle()==null){//自己位置的标记没有对应的停车场
			return true;
		}
		if(UserInfoBean.getInstance().isLogin()){
			// Status "3" shows a no-free-spaces toast instead of the popup; the title must be a
			// valid index into list.
			if(list.get(Integer.valueOf(marker.getTitle())).getStatue().equals("3")){
				ToastUtil.makeShortText(context, "没有空余车位");
			}else{
				showPop(marker.getTitle());
			}
		}else{
			// Unlike the search field, this login is not opened for a result, so returning from it
			// triggers no order check here.
			Intent intent=new Intent(context,LoginActivity.class);
			startActivity(intent);
		}
		
		return true;
	}
	
	private void showPop(String title){
		// The window is created once and reused; each call replaces its content with a freshly
		// inflated view.
		if(popupWindow==null){
			popupWindow=new PopupWindow();
	        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setFocusable(true);
	        // A background drawable is set so that touches outside the popup can dismiss it.
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
        View carinfo_view=LayoutInflater.from(context).inflate(R.layout.carport_info, null);
        // Measured with unspecified sizes so that its height is known before showing, which the
        // placement below needs.
        carinfo_view.measure(0,0);
        initCarInfo(carinfo_view,title);
        popupWindow.setContentView(carinfo_view);
        int[] location = new int[2] ;
        bottom_view.getLocationOnScreen(location);
        // Places the popup's top at bottom_view's screen y minus the content height, so its bottom
        // meets bottom_view's top; for example, bottom_view at y=1600 with 400 px of content puts
        // the popup at y=1200. tv_search_name only supplies the window to attach to.
        popupWindow.showAtLocation(tv_search_name, Gravity.NO_GRAVITY, location[0], location[1]-popupWindow.getContentView().getMeasuredHeight());
	}
	
	/**
	 * 首页
	 * */
	private void lfIndex(double lon,double lat){
		if(Utils.isNetworkConnected(context)){
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("longitude", String.valueOf(lon));
			map.put("latitude", String.valueOf(lat));
			// A wait dialog is shown here, and onFailureHttp dismisses it.
			showWaitDialog();
			AnsynHttpRequest.requestGetOrPost(2, "https://api.example/index.php?r=default/homepage/index", map, this, Constant.HTTP_INDEX);
		}else{
			ToastUtil.makeShortText(context, "请检查网络!");
		}
	}

	@Override
	public void onSuccessHttp(String responseInfo, int resultCode) {
		super.onSuccessHttp(responseInfo, resultCode);
		// Lots from the home-page reply are appended to earlier entries rather than replacing
		// them, and markers are drawn for the whole list.
		if(resultCode==Constant.HTTP_INDEX){
			ParkingLotBean parkingLotBean=GsonUtil.GsonToBean(responseInfo, ParkingLotBean.class);
			if(parkingLotBean.getState()==1){
				if(parkingLotBean.getList()!=null&&parkingLotBean.getList().size()>0){
					list.addAll(parkingLotBean.getList());
					addMarker();
				}
			}
		}else if(resultCode==Constant.HTTP_ORDER){
			Bundle bundle=ParserFactory.parserOrder(responseInfo);
			// Only state 1 updates the cached order and the title text: "0" shows the not-in-use
			// label, and anything else shows the in-use label.
			if(bundle.getInt("state")==1){
				String order=bundle.getString("order");
				UserInfoBean.getInstance().setOrder(order);
				if(order.equals("0")){
					title_bar.setRight_text("未使用");
				}else{
					title_bar.setRight_text("正在使用");
				}
			}
		}
	}
	
	@Override
	public void onFailureHttp(HttpException error, String msg) {
		super.onFailureHttp(error, msg);
		dismissWaitDialog();
	}
	/**
	 * 添加标记
	 * */
	private void addMarker(){
		// Each lot's index i becomes its marker title, which links the marker back to list.
		for(int i=0;i<list.size();i++){
			ParkingLotBean.ParkingLotDetailBean parkingLotBean=list.get(i);
			if(aMap!=null){
				View view=LayoutInflater.from(context).inflate(R.layout.marker_layout, null);
				TextView tvMoney=(TextView)view.findViewById(R.id.tv_price);
				tvMoney.setText(parkingLotBean.getPrice());
				ImageView iv=(ImageView)view.findViewById(R.id.iv_marker_icon);
				// Statuses 1 to 4 choose the icon; 1 and 3 pad the price on the left, 2 and 4 at
				// the bottom, each by 8 dp. Any other value keeps the layout's default icon and
				// padding.
				if(parkingLotBean.getStatue().equals("1")){
					iv.setImageResource(R.drawable.icon_reserve);
					tvMoney.setPadding(ScreenUtil.dip2px(getActivity(), 8), 0, 0, 0);
				}else if(parkingLotBean.getStatue().equals("2")){
					iv.setImageResource(R.drawable.icon_notreserve);
					tvMoney.setPadding(0, 0, 0, ScreenUtil.dip2px(getActivity(), 8));
				}else if(parkingLotBean.getStatue().equals("3")){
					iv.setImageResource(R.drawable.icon_space);
					tvMoney.setPadding(ScreenUtil.dip2px(getActivity(), 8), 0, 0, 0);
				}else if(parkingLotBean.getStatue().equals("4")){
					iv.setImageResource(R.drawable.icon_not_space);
					tvMoney.setPadding(0, 0, 0, ScreenUtil.dip2px(getActivity(), 8));
				}
				// Coordinates arrive as strings and are parsed here; LatLng takes latitude first.
				aMap.addMarker(new MarkerOptions()
				 .position(new LatLng(Double.valueOf(parkingLotBean.getLatitude()),Double.valueOf(parkingLotBean.getLongitude())))
				 .title(String.valueOf(i))
				 .icon(BitmapDescriptorFactory.fromView(view)));
				// The first lot's popup opens automatically as soon as its marker has been added.
				if(i==0){
					showPop("0");
				}
			}
		}
	}


	@Override
	public void onLoginSuccess() {
		checkOrder();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_CODE_LOING&&resultCode==Activity.RESULT_OK){
			checkOrder();
		}
	}
	@Subscriber(tag="tag_companyparking")
	public void receiveCompanyTag(Object object){
		LogUtil.e("fdfds");
		// Closes the booking and lot-detail screens before the host switches to its car-port
		// fragment.
		MyApplication.getInstance().finishSingleActivity(OrderCarportActivity.class);
		MyApplication.getInstance().finishSingleActivity(CarportInfoActivity.class);
		((MainActivity)getActivity()).toMyCarportFragment();
		// The sticky event is removed after handling so that a later subscriber does not receive
		// it again.
		EventBus.getDefault().removeStickyEvent(object.getClass(), "tag_companyparking");
	}

}
