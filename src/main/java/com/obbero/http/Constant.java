/*
 * Shared constants for the HTTP layer: an app directory on external storage, a starting page
 * index, string keys and int request codes. ParserFactory uses the string keys both as JSON field
 * names to read and as Bundle keys to write, so renaming a value changes which response field is
 * picked up. Many int codes share a name with an endpoint in UrlConfig (STALL_SHARE,
 * CENTER_MESSAGE, HOMEPAGE_ORDERFORM), so a code and its URL can be matched by name. SDCARD_PATH
 * is computed once, when the class first loads.
 */
package com.obbero.http;

import android.os.Environment;

/**
 * 常量聚中处理类
 */
public class Constant {

	/** SD卡上的应用目录 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/keepcool/";

	/** 数据分页的页码 */
	public static final int PAGEINDEX = 1;

	/** 用户信息文件名 */
	public static final String SP_USERINFO_FILE_NAME = "sp_userinfo";

	/** 是否是第一次打开 */
	public static final String ISFIRSTOPEN = "isFirstOpen";

	/** 是否已经登陆 */
	public static final String ISLOGIN = "isLogin";
	
	/** 用户ID*/
	public static final String USER_ID = "uid";
	
	/**手机号*/
	public static final String PHONE="phone";	

	/** 获取短信验证码 */
	public static final int HTTP_GETCODE = 10002;

	/** 找回密码 */
	public static final int HTTP_FINDPASSWORD = 10003;

	/** 共享停车首页+个人停车位 */
	public static final int HTTP_INDEX = 10004;

	/** 停车位详细信息 */
	public static final int HTTP_PARKINGDETAIL = 10005;

	/** 车锁出租时间接口 */
	public static final int HTTP_LOCKRENTTIME = 10006;

	/** 车锁详情 */
	public static final int HTTP_LOCKDETAIL = 10007;

	/** 车锁搜索 */
	public static final int HTTP_LOCKSEARCH = 10008;

	/** 车锁租赁详情 */
	public static final int HTTP_RENTDETAIL = 10009;

	/** 车位共享已经存在共享的车位列表 */
	public static final int HTTP_HAVEPASSSTALL = 10010;

	/** 车位共享添加照片 */
	public static final int HTTP_PICTURES = 10011;

	/** 车位租赁搜索 */
	public static final int HTTP_SEARCHPARKING = 10012;

	/** 车位共享搜索 */
	public static final int HTTP_ALLSTALL = 10013;

	/** 团体个人分享车位 */
	public static final int HTTP_COMPANYSTALL = 10014;

	/** 用户车牌和车牌ID接口 */
	public static final int HTTP_CARID = 10015;

	/** 绑定车牌 */
	public static final int HTTP_BINDING = 10016;

	/** 个人停车位共享分享的车位删除 */
	public static final int HTTP_PRPARKSTALL = 10017;

	/** 删除共享企业停车位-个人车行停车位 */
	public static final int HTTP_PRCOMPANYSTALL = 10018;

	/** 月租接口 */
	public static final int HTTP_MONTHRENT = 10019;

	/** 设置自动扣费 */
	public static final int HTTP_AUTOPAY = 10020;

	/** 删除绑定的车牌号 */
	public static final int HTTP_DELCARNUM = 10021;

	/** 设置 */
	public static final int HTTP_SETTING = 10022;

	/** 租赁列表接口 */
	public static final int HTTP_RENTLIST = 10023;

	/** 租赁列表删除接口 */
	public static final int HTTP_RENTDEL = 10024;

	/** 意见反馈接口 */
	public static final int HTTP_FEEDBACK = 10025;

	/** 设置里版本 */
	public static final int HTTP_VERSION = 10026;

	/** 订单 */
	public static final int HTTP_ORDER = 10027;

	/** 用户注册 */
	public static final int HTTP_REGISTER = 100001;
	/** 用户登陆 */
	public static final int HTTP_LOGIN = 10000;

	/** 添加单车停车位 */
	public static final int STALL_ADDSTALL = 20033;
	
	/** 删除共享个人分享车位 */
	public static final int STALL_DELUSERSHARE = 20420;
	
	/** 判断进入单车停车位还是车行停车位 */
	public static final int STALL_CHECKINFOMATION = 20038;
	
	/** 删除停车位（企业车位共享） */
	public static final int STALL_DELSHARE= 20036;

	/** 车行停车位列表 */
	public static final int STALL_COMPANYLIST = 20032;

	/** 共享车位列表 */
	public static final int STALL_SHARE = 20034;

	/** 个人车位共享分享列表 */
	public static final int STALL_SHARELIST = 20035;

	/** 单车停车位列表 */
	public static final int STALL_INDVIDUALLIST = 20031;

	/** 删除停车位 */
	public static final int STALL_DELINSTALL = 20037;

	/** 充值 */
	public static final int CENTER_ADDMONEY = 20049;

	/** 客服电话 */
	public static final int LOGIN_SERVERTELEPHONE = 20418;

	/** 扫一扫其他承租人支付页面 */
	public static final int OTHER_CLIENTPAY = 20224;

	/** 绑定银行卡 */
	public static final int CENTER_BOUNDBANCKCARD = 20411;

	/** 删除绑定的银行卡 */
	public static final int CENTER_DELBANCKCARD = 20412;

	/** 获取交易明细 */
	public static final int CENTER_DEALDETAIL = 20413;

	/** 获取消息 */
	public static final int CENTER_MESSAGE = 20414;

	/** 获取用户的流水总额 */
	public static final int CENTER_USERACCOUNT = 20415;

	/** 用户提现 */
	public static final int CENTER_WITHDREW = 20410;

	/**
	 * Code for the order-form request, paired by name with UrlConfig.HOMEPAGE_ORDERFORM, which
	 * starts a stall order and settles it.
	 */
	public static final int HOMEPAGE_ORDERFORM = 20212;

	/**
	 * Code for fetching stalls already ordered successfully, paired with
	 * UrlConfig.HOMEPAGE_ALREADYORDER.
	 */
	public static final int HOMEPAGE_ALREADYORDER = 20214;

	/**
	 * Code for the stall order in progress, paired with UrlConfig.HOMEPAGE_WORKINGORDER.
	 */
	public static final int HOMEPAGE_WORKINGORDER = 20213;

	// 个人停车位点击删除
	public static final int HOMEPAGE_INDIVIDUAL_STALL_DELL = 20227;

	/**
	 * Code for removing a user's own shared personal stall, paired with
	 * UrlConfig.HOMEPAGE_PRORDERINDIVALSTALL.
	 */
	public static final int HOMEPAGE_PRORDERINDIVALSTALL = 20225;

	// 订单开始
	public static final int HOMEPAGE_ORDERSTART = 20221;
	// 订单结束
	public static final int HOMEPAGE_ORDERSTOP = 20222;

	// 支付
	public static final int HOMEPAGE_PAY = 20222;

	/** 用户token */
	public static final String TOKEN = "token";

	/** 订单 */
	public static final String ORDER = "order";

	/** 姓名 */
	public static final String NAME = "name";

	/** 性别 */
	public static final String SEX = "sex";

	/** 头像 */
	public static final String IMG = "img";

	/**
	 * JSON field and Bundle key for the auto-pay setting; parserLogin copies it as a String
	 * whenever the login reply carries it.
	 */
	public static final String AUTOPAY = "autopay";

	/**
	 * Login reply field for the account, copied by parserLogin as a String, so a numeric value
	 * arrives as text.
	 */
	public static final String ACCOUNT = "account";

	/**
	 * Same text as the "state" literal that ParserFactory.isResultSuccess reads and writes; that
	 * method uses the literal, so changing this value does not change the parser.
	 */
	public static final String STATE = "state";

	/**
	 * Matches the "message" literal that isResultSuccess stores for both successful and failed
	 * replies.
	 */
	public static final String MESSAGE = "message";

	/**
	 * Key for an order's id, in the same family as ORDER_PLATE_NUMBER, ORDER_NAME and ORDER_PHONE.
	 */
	public static final String ORDER_ID = "order_id";

	/**
	 * Read from the login reply by parserLogin and stored under the same key.
	 */
	public static final String COMPANY_STALL_ID = "company_stall_id";
	
	

	/** 订单车牌号*/
	public static final String ORDER_PLATE_NUMBER = "order_plate_number";

	/**
	 * Key for a personal carport entry, the counterpart of COMPANY_CARPORT.
	 */
	public static final String PERSONAL_CARPORT = "personal_carport";
	
	/**
	 * Key for a company carport entry, the counterpart of PERSONAL_CARPORT.
	 */
	public static final String COMPANY_CARPORT = "company_carport";
	
	/** 订单姓名*/
	public static final String ORDER_NAME="order_name";
	/** 客服联系方式*/
	public static final String SERVER_PHONE="server_phone";
	
	/** 订单电话*/
	public static final String ORDER_PHONE="order_phone";
	
	/** 验证码*/
	public static final String CODE="code";
	
	/**
	 * Unlike most keys here, the value is camelCase rather than matching the constant's name, so
	 * lookups must use this exact spelling.
	 */
	public static final String MY_BANK_CARD = "bankCard";
	
	/**
	 * Field that parserVersion copies from a successful version reply.
	 */
	public static final String CONTENT="content";

}
