/*
 * Endpoint URLs for the API, each built by appending a route path to BASE_URL, which equals
 * ROOT_URL. The route travels inside the r query parameter of index.php, so any extra parameter
 * must be appended with "&", not "?", as REGISTERAGREEMENT and PARKINGPRICE do. Those two contain
 * a %1$s placeholder that String.format must fill with a type or park id before the URL is
 * requested; the others are used as they stand. Most names match an int request code in Constant,
 * so the two can be paired by name.
 */
package com.obbero.http;

/**
 * Url配置类
 */
public class UrlConfig {
	/**
	 * Ends inside the r parameter value at "default/", so LOGIN, for example, becomes ROOT_URL
	 * plus "login/login", which asks for the route default/login/login. Every route string below
	 * therefore starts without a leading slash.
	 */
	public static final String ROOT_URL="https://api.host.example/index.php?r=default/";
	
	/**
	 * Alias that every endpoint concatenates onto. All these fields are compile-time constant
	 * Strings, so Java copies their full values into any class that uses them. After changing the
	 * root here, those classes must also be recompiled or they keep the old URL.
	 */
	public static final String BASE_URL=ROOT_URL;
	
	/**用户登陆*/
	public static final String LOGIN=BASE_URL+"login/login";
	/**用户名注册接口*/
	public static final String REGISTER=BASE_URL+"login/register";
	/**客服电话接口*/
    public static final String LOGIN_SERVERTELEPHONE=BASE_URL+"login/servertelephone";
    /**找回密码*/
    public static final String FINDPASSWORD=BASE_URL+"login/findpassword";
    /**短信验证码接口*/
    public static final String SENDCODE=BASE_URL+"login/sendcode";
    /**注册的条文款项接口*/
    public static final String REGISTERAGREEMENT=BASE_URL+"login/registerAgreement&type=%1$s";
	/**登录个人订单接口*/
	public static final String ORDER=BASE_URL+"login/order";
    /**共享停车首页+个人停车位*/
    public static final String INDEX=BASE_URL+"homepage/index";
    /**已成功下单的停车位信息接口*/
    public static final String HOMEPAGE_ALREADYORDER=BASE_URL+"homepage/alreadyorder";
    /**执行下单的停车位信息接口*/
    public static final String HOMEPAGE_WORKINGORDER=BASE_URL+"homepage/workingorder";
    
    /**删除个人停车位*/
    public static final String HOMEPAGE_INDIVIDUAL_STALL_DELL=BASE_URL+"homepage/individual_stall_del";
    
    /**点击扫一扫支付*/
    public static final String OTHER_CLIENTPAY=BASE_URL+"other/clientpay";

    /**企业分享车*/
    public static final String COMPANYSTALL=BASE_URL+"homepage/companystall";
    /**用户车牌和车牌ID接口*/
    public static final String CARID=BASE_URL+"homepage/carid";
    /**绑定车牌*/
    public static final String BINDING=BASE_URL+"homepage/binding";
    /**  个人停车位共享分享的车位删除*/
    public static final String PRPARKSTALL=BASE_URL+"homepage/prparkstall";
    /**  删除共享企业停车位-个人车行停车位*/
    public static final String PRCOMPANYSTALL=BASE_URL+"homepage/prcompanystall";
    /**  月租接口*/
    public static final String MONTHRENT=BASE_URL+"homepage/monthrent";
    /**  设置自动扣费*/
    public static final String AUTOPAY=BASE_URL+"center/autopay";
    /**  删除绑定的车牌号*/
    public static final String DELCARNUM=BASE_URL+"center/delcarnum";
    /**  设置*/
    public static final String SETING=BASE_URL+"center/seting";
    /**  租赁列表接口*/
    public static final String RENTLIST=BASE_URL+"center/rentlist";
    /**  租赁列表删除接口*/
    public static final String RENTDEL=BASE_URL+"center/rentdel";
    /**  意见反馈接口*/
    public static final String FEEDBACK=BASE_URL+"center/feedback";
    /**  车位共享添加照片*/
    public static final String PICTURES=BASE_URL+"homepage/pictures";
    /**  车位租赁搜索列表接口*/
    public static final String SEARCHPARKING=BASE_URL+"homepage/searchparking";

    /**   充值*/
    public static final String CENTER_ADDMONEY=BASE_URL+"center/addmoney";

	/**   获取用户的流水总额*/
    public static final String CENTER_USERACCOUNT=BASE_URL+"center/useraccount";

	/**   添加单车停车位接口*/
    public static final String STALL_ADDSTALL=BASE_URL+"stall/addstall";
	/**   删除共享个人分享车位*/
    public static final String STALL_DELUSERSHARE=BASE_URL+"stall/delusershare";
	/**   删除停车位（企业车位共享）*/
    public static final String STALL_DELSHARE=BASE_URL+"stall/delshare";
		/**   提现*/
    public static final String CENTER_WITHDREW=BASE_URL+"center/withdrew";
    /**删除绑定的银行卡*/
    public static final String CENTER_DELBANCKCARD=BASE_URL+"center/delbanckcard";
    /**绑定银行卡*/
    public static final String CENTER_BOUNDBANCKCARD=BASE_URL+"center/boundbanckcard";
	/**   判断进入单车停车位还是车行停车位*/
    public static final String STALL_CHECKINFOMATION=BASE_URL+"stall/checkinformation";
	
    /**获取交易明细*/
    public static final String CENTER_DEALDETAIL=BASE_URL+"center/dealdetail";
    /**获取消息*/
    public static final String CENTER_MESSAGE=BASE_URL+"center/message";
    
    /**   个人分享车位列表*/
    public static final String STALL_COMPANYLIST=BASE_URL+"stall/companylist";
    
    /**   停车位共享接口*/
    public static final String STALL_SHARE=BASE_URL+"stall/share";
    /**   个人车位共享分享列表*/
    public static final String STALL_SHARELIST=BASE_URL+"stall/sharelist";
    /**   单车停车位列表*/
    public static final String STALL_INDVIDUALLIST=BASE_URL+"stall/individuallist";
    /**   删除停车位*/
    public static final String STALL_DELINSTALL=BASE_URL+"stall/delinstall";
    /**   停车位详情*/
    public static final String PARKINGDETAIL=BASE_URL+"homepage/parkingdetail";
    /**   车锁出租时间接口*/
    public static final String LOCKRENTTIME=BASE_URL+"homepage/lockrenttime";
    /**   车锁列表搜索功能接口*/
    public static final String LOCKRENTDISTANCE=BASE_URL+"homepage/lockrentdistance";
    /**   车锁详情*/
    public static final String LOCKDETAIL=BASE_URL+"homepage/lockdetail";
    /**   车锁租赁详情接口*/
    public static final String RENTDETAIL=BASE_URL+"homepage/rentdetail";
    /**  显示所有车位 接口*/
    public static final String ALLSTALL=BASE_URL+"homepage/allstall";
    /**   租赁停车位查找车位接口*/
    public static final String LOCKSEARCH=BASE_URL+"homepage/locksearch";
    /**   开始停车位订单与订单停车结算*/
    public static final String HOMEPAGE_ORDERFORM=BASE_URL+"homepage/orderform";
    
    /**
     * Starts a parking order, paired by name with Constant.HOMEPAGE_ORDERSTART.
     */
    public static final String HOMEPAGE_ORDERSTART=BASE_URL+"homepage/orderstart";
    /**
     * Ends a parking order, paired by name with Constant.HOMEPAGE_ORDERSTOP.
     */
    public static final String HOMEPAGE_ORDERSTOP=BASE_URL+"homepage/orderstop";
    /**  支付*/
    public static final String HOMEPAGE_PAY=BASE_URL+"homepage/pay";
    
    /**服务器版本号*/
    public static final String VERSION=BASE_URL+"center/version";
    /**已经存在共享停车位*/
    public static final String HAVEPASSSTALL=BASE_URL+"center/havepassstall";
    
    /*个人删除自己个人停车位分享*/
    public static final String HOMEPAGE_PRORDERINDIVALSTALL=BASE_URL+"homepage/prorderindivalstall";
    
    /*车位&停车场价格*/
    public static final String PARKINGPRICE=BASE_URL+"homepage/parkingprice&park_id=%1$s";



}
