/*
 * Shows one rentable carport's details and lets the user book it. The carport comes in as the
 * CarPortDetailBean Intent extra. onCreate binds the views and requests the lock details, and
 * onSuccessHttp adds the returned photos, fills the text fields and reveals the booking button. A
 * tap sends an order check, and its reply, also handled in onSuccessHttp, either opens
 * OrderPayActivity with an amount or reports the carport taken and posts a sticky
 * tag_rent_pay_finish event. receiveOrderDetail answers that event by clearing it and closing the
 * screen.
 */
package com.obbero.keepcool.carportshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.customview.TitleBar;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.http.ParserFactory;
import com.obbero.keepcool.mine.OrderPayActivity;
import com.obbero.keepcool.model.CarPortBean;
import com.obbero.keepcool.model.PersonalCarportBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.ImageUtils;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 个人车位详情类
 */
public class PersonalCarportActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_carport_name, tv_carport_type, tv_lease_time, tv_charge_standard;
    private LinearLayout ll_photo;
    private TitleBar titleBar;
    /**
     * Carport being shown, read from the starting Intent. Both requests and setCarportInfo read
     * from it, so the Intent must carry the CarPortDetailBean extra.
     */
    private CarPortBean.CarPortDetailBean carPortDetailBean;
    private Button btn_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_carport_detail);
        init();
        setListener();
    }

    private void init() {

        if (getIntent().hasExtra("CarPortDetailBean")) {
            carPortDetailBean = (CarPortBean.CarPortDetailBean) getIntent().getParcelableExtra("CarPortDetailBean");
        }
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        btn_order = (Button) findViewById(R.id.btn_order);
        // The booking button starts hidden and shows once the details have loaded. The btn_order
        // branch in onClick runs only after the button is made visible.
        btn_order.setVisibility(View.GONE);
        tv_carport_name = (TextView) findViewById(R.id.tv_carport_name);
        tv_carport_type = (TextView) findViewById(R.id.tv_carport_type);
        tv_lease_time = (TextView) findViewById(R.id.tv_lease_time);
        tv_charge_standard = (TextView) findViewById(R.id.tv_charge_standard);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);

        // The fetch starts only after every view is bound, because its reply writes into ll_photo,
        // the text views and btn_order.
        getPersonalCarportInfo();
    }

    private void setListener() {
        // Both the title bar and the booking button report to this activity's onClick, which acts
        // only on btn_order.
        titleBar.setTopBarClickListener(this);
        btn_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_order) {
            orderCarport();

        }
    }

    /**
     * 预约车位
     */
    private void orderCarport() {
        //检查是否有正在进行的订单
        checkOrder();


    }

    /**
     * Runs for events posted with the tag tag_rent_pay_finish, including the sticky one this
     * activity posts when the carport is already taken. The payload string is used only for its
     * class.
     */
    @Subscriber(tag = "tag_rent_pay_finish")
    public void receiveOrderDetail(String s) {
        //移除sticky
        EventBus.getDefault().removeStickyEvent(s.getClass(), "tag_rent_pay_finish");
        // The sticky event is removed before closing so that it is not delivered again to a later
        // subscriber.
        finish();
    }

    /**
     * Asks the server whether this user may book rent_id now, and the answer comes back in
     * onSuccessHttp tagged Constant.HTTP_ORDER. Without a network connection only a toast is shown
     * and no wait dialog opens.
     */
    private void checkOrder() {
        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("rent_id", carPortDetailBean.getRent_id());
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.carport.example/index.php?r=default/login/order", map, this, Constant.HTTP_ORDER);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
        }
    }

    /**
     * Requests the lock details for rent_id, tagged Constant.HTTP_LOCKDETAIL so onSuccessHttp can
     * tell this reply from an order check.
     */
    private void getPersonalCarportInfo() {
        if (Utils.isNetworkConnected(this)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("rent_id", carPortDetailBean.getRent_id());
            showWaitDialog();
            AnsynHttpRequest.requestGetOrPost(2, "https://api.carport.example/index.php?r=default/homepage/lockdetail", map, this, Constant.HTTP_LOCKDETAIL);
        } else {
            ToastUtil.makeShortText(this, "请检查网络!");
        }
    }

    @Override
    public void onSuccessHttp(String responseInfo, int resultCode) {
        super.onSuccessHttp(responseInfo, resultCode);

        // Both replies arrive through this one callback, so resultCode picks the branch.
        if (resultCode == Constant.HTTP_LOCKDETAIL) {
            PersonalCarportBean personalCarportBean = GsonUtil.GsonToBean(responseInfo, PersonalCarportBean.class);
            // State 1 means success. Any other state shows the server's message, and no order can
            // be placed from this screen.
            if (personalCarportBean.getState() == 1) {
                List<PersonalCarportBean.Picture> list = personalCarportBean.getList();
                // Each picture gets its own inflated iv_personal_carport row, appended to ll_photo
                // in list order.
                for (PersonalCarportBean.Picture picture : list) {
                    View view = getLayoutInflater().inflate(R.layout.iv_personal_carport, null);
                    ImageView iv = (ImageView) view.findViewById(R.id.iv_photo);
                    //设置图片
                    ImageUtils.setImage(picture.getPictures(), iv);

                    ll_photo.addView(view);
                }
                //添加停车场信息
                setCarportInfo();
                btn_order.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.makeShortText(this, personalCarportBean.getMessage());
            }
        } else if (resultCode == Constant.HTTP_ORDER) {

            Bundle bundle = ParserFactory.parserOrder(responseInfo);
            // A state other than 1 shows the server's message and books nothing.
            if (bundle.getInt("state") == 1) {
                //1按小时预约停车 其他按时间段预约停车
                if (carPortDetailBean.getType() == 1) {
                    //0为无订单进行
                    if (bundle.getString("order").equals("0")) {
                        //0尚未被预订
                        if (bundle.getString("ordertype").equals("0")) {
                            // For hourly carports the amount passed on is the fixed string 30, not
                            // computed from the price, and no type extra is sent.
                            Intent intent = new Intent(PersonalCarportActivity.this, OrderPayActivity.class);
                            intent.putExtra("rentId", carPortDetailBean.getRent_id());
                            intent.putExtra("order_name", carPortDetailBean.getStall_address() + "停车费");
                            intent.putExtra("amount", "30");
                            startActivity(intent);
                        } else {
                            //付款完成或者已经有其他人预约
                            ToastUtil.makeShortText(this, "对不起，该订单已被预订");
                            //订单已被预约或者已完成 发送停车界面的广播
                            EventBus.getDefault().postSticky("", "tag_rent_pay_finish");
                        }
                    } else {
                        //有未完成的订单，不能预定
                        ToastUtil.makeShortText(PersonalCarportActivity.this, "对不起，您有未完成的订单，不能预订");
                    }
                } else {
                    //0尚未被预订
                    if (bundle.getString("ordertype").equals("0")) {
                        // Whole days left until the lease end: end time minus now in milliseconds,
                        // divided by the 86400000 milliseconds in a day with integer division,
                        // which drops the fraction. An end 2.5 days away gives 2, and one 10 hours
                        // away gives 0, which the next check raises to 1.
                        Calendar now_calendar = Calendar.getInstance();
                        Calendar end_calendar = Calendar.getInstance();
                        //租借结束时间与当前时间的天数
                        //租借结束时间
                        end_calendar.setTime(Utils.StringToDate(carPortDetailBean.getEnd_time()));
                        long lease_day = (end_calendar.getTimeInMillis() - now_calendar.getTimeInMillis()) / 86400000L;
                        //最短租借时间为一天
                        if (lease_day == 0) {
                            lease_day = 1;
                        }

                        Intent intent = new Intent(PersonalCarportActivity.this, OrderPayActivity.class);
                        intent.putExtra("rentId", carPortDetailBean.getRent_id());
                        intent.putExtra("order_name", carPortDetailBean.getStall_address() + "停车费");
                        // The amount is price times days, computed as a double and turned into
                        // text. Price 10 and 2 days give 20.0.
                        intent.putExtra("amount", Double.valueOf(carPortDetailBean.getPrice()) * lease_day + "");
                        // type 1 marks a period booking. The hourly branch sends no type.
                        intent.putExtra("type", 1);
                        startActivity(intent);

                    } else {
                        //付款完成或者已经有其他人预约
                        ToastUtil.makeShortText(PersonalCarportActivity.this, "对不起，该订单已被预订");
                        //订单已被预约或者已完成 发送停车界面的广播
                        EventBus.getDefault().postSticky("", "tag_rent_pay_finish");
                    }
                }


            } else {
                //显示失败原因
                ToastUtil.makeShortText(PersonalCarportActivity.this, bundle.getString("message"));
            }
        }


    }



    /**
     * Fills the name, the kind of lot and the rate text from carPortDetailBean. stall_type 1 reads
     * as underground and any other value as above ground.
     */
    private void setCarportInfo() {
        tv_carport_name.setText(carPortDetailBean.getStall_address());
        tv_carport_type.setText(carPortDetailBean.getStall_type().equals("1") ? "地下停车场" : "地上停车场");
        // Hourly carports show the price per 60 minutes with the start-end window: price 5 with
        // 08:00 and 18:00 gives 5元/60分钟 ( 08:00-18:00 ). The lease line starts with the current
        // time formatted by Utils.LongTimeChange.
        if (carPortDetailBean.getType() == 1) {//按小时租借
            //设置收费标准
            tv_charge_standard.setText(carPortDetailBean.getPrice() + "元/60分钟" + " ( " + carPortDetailBean.getStart_time() + "-" + carPortDetailBean.getEnd_time() + " )");
            //设置租借时间
            tv_lease_time.setText(Utils.LongTimeChange(System.currentTimeMillis()) + "  " + carPortDetailBean.getStart_time() + "-" + carPortDetailBean.getEnd_time());
        } else {
            // Period carports show the whole lease span and a price per day.
            tv_lease_time.setText(carPortDetailBean.getStart_time() + " -- " + carPortDetailBean.getEnd_time());
            tv_charge_standard.setText(carPortDetailBean.getPrice() + "元/天");
        }
    }
}
