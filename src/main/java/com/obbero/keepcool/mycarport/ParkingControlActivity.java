/*
 * Runs a screen that controls a parking lock over Bluetooth. It reads the lock id, the bound phone
 * and an optional order from the launching intent, offers to connect on every resume, and updates
 * the UI from broadcast replies. Once connected it asks for the lock's raise/lower state, then the
 * battery level, then sends a time sync. The raise and lower buttons either send UP/DOWN straight
 * away, keyed by phoneControl, or, when an order applies, first call the order stop/start endpoint
 * and move the lock only after the server answers with state 1. A 20-second ProgressTimer limits
 * how long the connect wait lasts.
 */
package com.obbero.keepcool.mycarport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.KeepCoolProject.BaseActivity;
import com.obbero.KeepCoolProject.R;
import com.obbero.application.MyApplication;
import com.obbero.bluetooth.BluetoothConfig;
import com.obbero.bluetooth.CommandType;
import com.obbero.bluetooth.LockUtil;
import com.obbero.bluetooth.MyBlueToolManager;
import com.obbero.bluetooth.ServiceBluetooth;
import com.obbero.http.AnsynHttpRequest;
import com.obbero.http.Constant;
import com.obbero.keepcool.model.AccountPayBean;
import com.obbero.keepcool.model.PersonalParkingBean;
import com.obbero.keepcool.model.UserInfoBean;
import com.obbero.utils.DateUtil;
import com.obbero.utils.GsonUtil;
import com.obbero.utils.StringUtil;
import com.obbero.utils.ToastUtil;
import com.obbero.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * 停车场驾车 蓝牙操控页面
 */
public class ParkingControlActivity extends BaseActivity implements View.OnClickListener {
    private static final int UPDATE_DB_NET = 34;
    private ImageView ivBack, ivShengJiang, ivConnect, ivSheng, ivJiang;
    private ProgressBar progressBar;
    private TextView tvConnect, tvBattery;
    /**
     * 从列表获取具体车位的锁ID
     */
    private String lockId = "";
    /**
     * 绑定的手机号码
     */
    private String phoneControl = "";
    /**
     * Counts down the connect wait shown by mProgressDialog; it is started in dialogRightBtn and
     * cancelled by either connection broadcast or onDestroy.
     */
    private ProgressTimer progressTimer;
    /**
     * Spinner shown while connecting; it is built once in initView and shared with progressTimer,
     * which dismisses it on timeout.
     */
    private ProgressDialog mProgressDialog;
    /**
     * 订单id
     */
    private String orderId;
    /**
     * 订单类型
     */
    private String orderType;

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy. It handles lock
     * replies, connection failure and connection success, in that order of checks.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Log", "======蓝牙回调广播通知======");
            String action = intent.getAction();
            if (action.equals("com.beta.broadcast.reply_message")) {
                // 蓝牙接收通知
                CommandType ct = (CommandType) intent.getSerializableExtra("msg");
                // The reply type comes from the serialized "msg" extra; types not listed here are
                // ignored.
                switch (ct) {
                    case RE_POWER:
                        int power = intent.getIntExtra("power", 0);
                        // The bar is scaled to 90% of the reported level using integer math, so a
                        // power of 50 gives progress 45 and a power of 100 gives 90.
                        progressBar.setProgress(power * 90 / 100);
                        tvBattery.setText("剩余电量" + power + "%");
                        Log.e("Log", "电量查询成功: " + power + "%");
                        break;
                    case RE_BIND_Y:// 绑定成功
                        Toast.makeText(ParkingControlActivity.this, "连接地锁成功", Toast.LENGTH_SHORT).show();
                        tvConnect.setText("设备已连接");
                        ivConnect.setImageResource(R.drawable.lianjie);
                        break;
                    case RE_UP_Y:
                        Toast.makeText(ParkingControlActivity.this, "地锁上升成功", Toast.LENGTH_SHORT).show();
                        ivShengJiang.setImageResource(R.drawable.shengqi);
                        break;
                    case RE_UP_N:
                        Toast.makeText(ParkingControlActivity.this, "地锁上升失败", Toast.LENGTH_SHORT).show();
                        break;
                    case RE_DOWN_Y:
                        Toast.makeText(ParkingControlActivity.this, "地锁下降成功", Toast.LENGTH_SHORT).show();
                        ivShengJiang.setImageResource(R.drawable.xiajiang);
                        break;
                    case RE_DOWN_N:
                        Toast.makeText(ParkingControlActivity.this, "地锁下降失败", Toast.LENGTH_SHORT).show();
                        break;
                    case RE_REQUEST_COMMAND_N:
                        Toast.makeText(ParkingControlActivity.this, "获得控制权失败", Toast.LENGTH_SHORT).show();
                        break;
                    // State replies only ever make the opposite action's button visible; nothing
                    // in this file hides ivSheng or ivJiang again.
                    case RE_SHENG_JIANG_STATE_N:
                        Log.e("Log", "当前地锁状态为降");
                        ivShengJiang.setImageResource(R.drawable.xiajiang);
                        ivSheng.setVisibility(View.VISIBLE);
                        break;
                    case RE_SHENG_JIANG_STATE_Y:
                        Log.e("Log", "当前地锁状态为升");
                        ivShengJiang.setImageResource(R.drawable.shengqi);
                        ivJiang.setVisibility(View.VISIBLE);
                        break;
                    case CHECK_TIME_N:
                        Log.e("Log", "校时时间设定失败 ");
                        break;
                    case CHECK_TIME_Y:
                        Log.e("Log", "校时时间设定成功 ");
                        break;
                    default:
                        break;

                }
            }
            // This check is separate from the reply check above, but the actions are distinct
            // strings, so only one branch runs per broadcast.
            if (action.equals("com.beta.broadcast.bluetooth_not_connected")) {
                // Both the timer and the dialog are stopped so the 20-second timeout toast does
                // not also fire after this failure.
                try {
                    progressTimer.cancel();
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(ParkingControlActivity.this, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
                tvConnect.setText("设备已断开");
                ivConnect.setImageResource(R.drawable.duankai);
            } else if (action.equals("com.beta.broadcast.bluetooth_connected")) {
                Log.e("Log", "=======收到连接成功通知)");
                // Only acts when the user confirmed a connect in dialogRightBtn, which sets
                // DEFAULT_CONNECT to CONNECT_CONNECT; otherwise the broadcast is ignored here.
                if (BluetoothConfig.DEFAULT_CONNECT == BluetoothConfig.CONNECT_CONNECT) {
                    Log.e("Easy_Park", "device fragment bluetooth connected(收到连接成功通知)");
                    Toast.makeText(ParkingControlActivity.this, "蓝牙连接成功", Toast.LENGTH_SHORT).show();
                    tvConnect.setText("设备已连接");
                    ivConnect.setImageResource(R.drawable.lianjie);
                    try {
                        progressTimer.cancel();
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 询问地锁升降状态
                    LockUtil util = new LockUtil();
                    MyApplication.getInstance()
                            .sendMsg(util.getComand(phoneControl, CommandType.SHENG_JIANG_STATE));
                    Thread pauseAfterState = new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // run() executes the sleep on the calling thread, so the next sendMsg is
                    // delayed by about 500 ms.
                    pauseAfterState.run();
                    // 连接蓝牙成功之后就开始读取电量
                    MyApplication.getInstance()
                            .sendMsg(util.getComand(phoneControl, CommandType.POWER));
                    Thread pauseAfterPower = new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    pauseAfterPower.run();
                    // 校时逻辑
                    Calendar calendar = DateUtil.getTodayDate();
                    // Keeps only the last two digits, so 2024 becomes 24, which getTwoStr writes
                    // as "18".
                    int year = calendar.get(Calendar.YEAR) % 100;
                    // Calendar.MONTH is zero-based, so March (2) is sent as 3, which becomes "03".
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int date = calendar.get(Calendar.DATE);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);
                    StringBuilder sbTime = new StringBuilder();
                    sbTime.append(getTwoStr(year));
                    sbTime.append(getTwoStr(month));
                    sbTime.append(getTwoStr(date));
                    sbTime.append(getTwoStr(hour));
                    sbTime.append(getTwoStr(minute));
                    sbTime.append(getTwoStr(second));
                    // The payload is upper-cased because hex digits above 9 come out lower-case;
                    // minute 59 becomes "3b" and is sent as "3B".
                    Log.e("Log", "----====----" + sbTime.toString().toUpperCase());
                    MyApplication.getInstance()
                            .sendMsg(util.getComand(sbTime.toString().toUpperCase(), CommandType.CHECK_TIME_COMMAND));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the views exist. Broadcasts that arrive between
        // registerReceiver and initView would touch null views.
        setContentView(R.layout.activity_parking_control);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.beta.broadcast.reply_message");
        intentFilter.addAction("com.beta.broadcast.bluetooth_connected");
        intentFilter.addAction("com.beta.broadcast.bluetooth_not_connected");
        registerReceiver(mReceiver, intentFilter);
        initView();
        initListener();
        Intent intent = getIntent();
        // orderType and orderId decide whether the buttons move the lock directly or go through
        // the order endpoints first.
        orderType = intent.getStringExtra("order_type");
        if (intent.hasExtra("order_id"))
            orderId = intent.getStringExtra("order_id");
        // 收到设备
        if (intent.hasExtra("stall_lock")) {
            lockId = intent.getStringExtra("stall_lock");
            // Removes CRLF pairs, so the value later copied into BluetoothConfig.bindAddress holds
            // no such line breaks.
            lockId = lockId.replaceAll("\r\n", "");
        }
        // Without "bind_phone", phoneControl stays the empty string and is still passed to every
        // command.
        if (intent.hasExtra("bind_phone"))
            phoneControl = intent.getStringExtra("bind_phone");
        Log.e("Log", "----====----" + Integer.toHexString(16) + Integer.toHexString(12) + Integer.toHexString(31)
                + Integer.toHexString(9) + Integer.toHexString(60) + Integer.toHexString(16));
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivShengJiang = (ImageView) findViewById(R.id.iv_sheng_jiang);
        ivConnect = (ImageView) findViewById(R.id.iv_connect);
        ivSheng = (ImageView) findViewById(R.id.iv_sheng);
        ivJiang = (ImageView) findViewById(R.id.iv_jiang);
        progressBar = (ProgressBar) findViewById(R.id.my_progress);
        tvConnect = (TextView) findViewById(R.id.textView2);
        tvBattery = (TextView) findViewById(R.id.tv_battery);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle("友情提示");
        mProgressDialog.setMessage("正在连接设备,请稍后...");
        mProgressDialog.setCancelable(true);
        // Counts 20 s in 1 s ticks. Only onFinish does anything, so the timer is simply a
        // 20-second timeout.
        progressTimer = new ProgressTimer(20000, 1000, mProgressDialog);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivSheng.setOnClickListener(this);
        ivJiang.setOnClickListener(this);
        ivConnect.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the device as disconnected before connectDevice runs. Every return to this screen
        // drops any live link and asks to connect again.
        if (!ServiceBluetooth.isConnected) {
            tvConnect.setText("设备已断开");
            ivConnect.setImageResource(R.drawable.duankai);
        }
        connectDevice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_connect:
                // Connecting is only offered from this button while no link is up; a tap while
                // connected does nothing.
                if (!ServiceBluetooth.isConnected) {
                    connectDevice();
                }
                break;
            case R.id.iv_sheng:
                if (ServiceBluetooth.isConnected) {
                    // Sends UP directly only when there is no order id and the type is not "2".
                    // Otherwise it calls orderstop, and UP is sent from onSuccessHttp once the
                    // server answers with state 1.
                    if (StringUtil.isEmpty(orderId) && !"2".equals(orderType)) {
                        MyApplication.getInstance().sendMsg(new LockUtil().getComand(phoneControl, CommandType.UP));
                    } else {
                        submitOrderAction(orderId, "https://api.example/index.php?r=default/homepage/orderstop", Constant.HOMEPAGE_ORDERSTOP);
                    }
                } else {
                    Toast.makeText(this, "设备未连接，请连接设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_jiang:
                if (ServiceBluetooth.isConnected) {
                    // Mirrors the raise branch: DOWN goes out directly, or after orderstart
                    // succeeds, under the same order id and type test.
                    if (StringUtil.isEmpty(orderId) && !"2".equals(orderType)) {
                        MyApplication.getInstance().sendMsg(new LockUtil().getComand(phoneControl, CommandType.DOWN));
                    } else {
                        submitOrderAction(orderId, "https://api.example/index.php?r=default/homepage/orderstart", Constant.HOMEPAGE_ORDERSTART);
                    }
                } else {
                    Toast.makeText(this, "设备未连接，请连接设备", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 向服务器提交订单操作，结果在 onSuccessHttp 中处理
     */
    private void submitOrderAction(String order_id, String url, int url_index) {
        // Without a network connection nothing is sent and the lock is not moved; only a toast is
        // shown.
        boolean isNetwork = Utils.isNetworkConnected(this);
        if (isNetwork) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", UserInfoBean.getInstance().getUid());
            map.put("token", UserInfoBean.getInstance().getToken());
            map.put("order_id", order_id);
            showWaitDialog();
            // The reply comes back through onSuccessHttp with url_index, which tells apart the
            // start and stop requests.
            AnsynHttpRequest.requestGetOrPost(2, url, map,
                    ParkingControlActivity.this, url_index);
        } else {
            ToastUtil.makeLongText(this, "对不起，请检查网络是否正常");
        }
    }

    @Override
    public void onSuccessHttp(String info, int urlindex) {

        super.onSuccessHttp(info, urlindex);
        // The start reply is parsed as PersonalParkingBean. On state 1 the lock is lowered and a
        // sticky "1" is posted under tag_order_booking. Any other state shows the server message.
        // An unparseable reply does nothing.
        if (urlindex == Constant.HOMEPAGE_ORDERSTART) {
            PersonalParkingBean baseBean = GsonUtil.GsonToBean(info, PersonalParkingBean.class);
            if (baseBean != null && baseBean.getState() == 1) {
                MyApplication.getInstance().sendMsg(new LockUtil().getComand(phoneControl, CommandType.DOWN));
                EventBus.getDefault().postSticky("1", "tag_order_booking");
            } else if (baseBean != null) {
                ToastUtil.makeLongText(this, baseBean.getMessage());
            }
        } else if (urlindex == Constant.HOMEPAGE_ORDERSTOP) {
            AccountPayBean baseBean = GsonUtil.GsonToBean(info, AccountPayBean.class);
            if (baseBean != null && baseBean.getState() == 1) {
                MyApplication.getInstance().sendMsg(new LockUtil().getComand(phoneControl, CommandType.UP));
                // 未开启自动支付、余额为空或余额小于30时通知状态为4，否则为3
                double aDouble = baseBean.getAccount();
                try {
                    aDouble = Double.parseDouble(UserInfoBean.getInstance().getAccount()) - aDouble;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if ("0".equals(UserInfoBean.getInstance().getAutopay())
                        || StringUtil.isEmpty(UserInfoBean.getInstance().getAccount()) || aDouble < 30.0) {
                    EventBus.getDefault().postSticky("4", "tag_order_using");
                } else {
                    EventBus.getDefault().postSticky("3", "tag_order_using");
                }
                // After the status is posted, the stored balance is overwritten with the server's
                // account figure, and the screen closes.
                aDouble = baseBean.getAccount();
                UserInfoBean.getInstance().setAccount(String.valueOf(aDouble));
                finish();
            } else if (baseBean != null) {
                ToastUtil.makeLongText(this, baseBean.getMessage());
            }
        }


    }

    /**
     * Formats a value as lower-case hex, padded to two characters. Inputs 0 to 99 always fit,
     * since 99 is 0x63; for example 5 gives "05" and 31 gives "1f".
     */
    private String getTwoStr(int s) {
        String str = "";
        if (Integer.toHexString(s).length() < 2)
            str = "0" + Integer.toHexString(s);
        else
            str = Integer.toHexString(s);
        return str;

    }

    public void connectDevice() {
        // Runs the Bluetooth check first. The confirm dialog is only shown when the adapter is
        // already enabled.
        MyBlueToolManager.checkBlueTooth(this);
        if (ServiceBluetooth.isConnected) {
            // Any existing link is dropped before bindAddress changes, so the next connect targets
            // this lockId.
            MyApplication.getInstance().disconnect();
        }
        BluetoothConfig.bindAddress = lockId;
        Log.e("Easy_Park", phoneControl);
        if (BluetoothConfig.bluetoothAdapter.isEnabled()) {
            confirmDialog("是否立即连接地锁设备", "取消", "确定").show();
        }
    }

    @Override
    protected void dialogRightBtn() {
        super.dialogRightBtn();
        // Setting this flag is what makes the connected broadcast run the state, power and time
        // sync sequence.
        BluetoothConfig.DEFAULT_CONNECT = BluetoothConfig.CONNECT_CONNECT;
        MyApplication.getInstance().connect();
        // The timeout and spinner start together, and the first connection broadcast or onFinish
        // stops both.
        if (progressTimer != null && mProgressDialog != null) {
            progressTimer.start();
            mProgressDialog.show();
        }
    }

    private class ProgressTimer extends CountDownTimer {
        private ProgressDialog progressDialog;

        public ProgressTimer(long millisInFuture, long countDownInterval, ProgressDialog progressDialog) {
            super(millisInFuture, countDownInterval);
            this.progressDialog = progressDialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Toast.makeText(ParkingControlActivity.this, "蓝牙连接失败", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and dialog, drops the link and unregisters the receiver, so no callback
        // touches this screen after it is gone.
        progressTimer.cancel();
        mProgressDialog.dismiss();
        MyApplication.getInstance().disconnect();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Handles the result of the Bluetooth enable request; declining it closes the screen,
            // and any other result changes nothing.
            case MyBlueToolManager.REQUEST_ENABLE_BT:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        ToastUtil.makeLongText(this, "您没有开启蓝牙，已退出车位控制界面");
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
