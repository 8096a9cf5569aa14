/*
 * Holds app-wide state reached through the static getInstance(). onCreate stores the instance,
 * sets up the image loader and its two shared display options, loads saved login data and binds
 * ServiceBluetooth. Base activities add and remove themselves, so the whole stack, or every
 * activity of one class, can be finished from anywhere. Lock traffic goes through connect,
 * disconnect and sendMsg, which quietly do nothing until the service binding has delivered its
 * binder.
 */
package com.obbero.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obbero.bluetooth.ServiceBluetooth;
import com.obbero.keepcool.model.UserInfoBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口: 打开的Activity列表, 图片加载配置, 保存的登录信息, 蓝牙地锁服务
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance() returns null before Application.onCreate has run.
	 */
	private static MyApplication instance;

	/** 普通图片的显示配置 */
	public static DisplayImageOptions options;

	/** 头像的显示配置 */
	public static DisplayImageOptions head_options;

	/** 已打开的Activity, BaseActivity/BaseFragmentActivity在创建时加入, 销毁时移除 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/** 绑定成功之前为null; connect/disconnect/sendMsg 在此之前不做任何事 */
	private ServiceBluetooth serviceBluetooth;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only ServiceBluetooth's own binder carries the service; any other binder is ignored.
			if (service instanceof ServiceBluetooth.BluetoothBinder) {
				serviceBluetooth = ((ServiceBluetooth.BluetoothBinder) service)
						.getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the binding drops, so connect, disconnect and sendMsg become no-ops
			// until the service is connected again.
			serviceBluetooth = null;
		}
	};

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance() is non-null for the rest of startup.
		instance = this;

		initImageLoader();

		// 读取上次保存的登录信息(uid, token, isLogin...)
		UserInfoBean.getInstance().getAccess();

		// 绑定蓝牙服务, connect/disconnect/sendMsg 转给它
		bindService(new Intent(this, ServiceBluetooth.class), connection,
				BIND_AUTO_CREATE);
	}

	private void initImageLoader() {
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		// resetViewBeforeLoading clears the target view before loading, so a recycled avatar view
		// does not briefly show the previous image.
		head_options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true).build();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭指定类的Activity
	 */
	public void finishSingleActivity(Class<?> cls) {
		// Iterates over a copy because finishing can lead to removeActivity changing the list;
		// changing a LinkedList while iterating it would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			// Exact class match: subclasses of cls are left open.
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭所有Activity (退出登录)
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
	}

	/**
	 * 连接 BluetoothConfig.bindAddress 的地锁
	 */
	public void connect() {
		if (serviceBluetooth != null) {
			serviceBluetooth.connect();
		}
	}

	public void disconnect() {
		if (serviceBluetooth != null) {
			serviceBluetooth.disconnect();
		}
	}

	/**
	 * 发送指令(十六进制字符串, 见LockUtil)
	 */
	public void sendMsg(String msg) {
		if (serviceBluetooth != null) {
			serviceBluetooth.sendMsg(msg);
		}
	}
}
