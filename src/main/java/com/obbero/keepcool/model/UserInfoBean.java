/*
 * Keeps the signed-in user's profile and order data in a lazily created singleton backed by the
 * private SharedPreferences file "sp_userinfo". Every setter updates its cached field and
 * immediately commits the value under a fixed key. Most getters return only the cached field,
 * which is filled from storage by getAccess. setAccess stores login data from a Bundle and then
 * calls getAccess. clearUserInfo wipes the file and calls getAccess too. getServerPhone,
 * getPersonalCarport and getCompanyCarport skip the cache and read storage on every call.
 */
package com.obbero.keepcool.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obbero.application.MyApplication;

public class UserInfoBean {

    /**
     * The one shared instance, created on the first call to getInstance.
     */
    private static UserInfoBean userInfoBean=null;
    private SharedPreferences sp;
    /**
     * One editor shared by all setters; each setter commits right after its put.
     */
    private SharedPreferences.Editor editor;
    private String uid;
    private String img;
    private String account;
    private String name;
    private String autopay;
    private String company_stall_id;
    private String order;
    private String order_id;
    private String order_name;
    private String order_phone;
    private String order_plate_number;

    /**
     * 个人购买的车位
     */
    private String personalCarport;
    /**
     * 企业购买的车位
     */
    private String companyCarport;

    /**
     * Persisted under the key "bankCard", not under its own field name.
     */
    private String myBankCard;
    private boolean isLogin;
    private boolean isFirstOpen;

    /**
     * Reads storage on each call and returns "" when the key is absent. getAccess never loads this
     * value.
     */
    public String getServerPhone() {
        serverPhone = sp.getString("server_phone", "");
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
        editor.putString("server_phone", serverPhone);
        editor.commit();
    }

    private String serverPhone;
    /**
     * 获取个人购买的车位
     */
    public String getPersonalCarport() {
        // Read straight from storage on each call, with "" when unset.
        personalCarport = sp.getString("personal_carport", "");
        return personalCarport;
    }

    /**
     * 个人购买的车位
     */
    public void setPersonalCarport(String personalCarport) {
        this.personalCarport = personalCarport;
        editor.putString("personal_carport", personalCarport);
        editor.commit();
    }

    /**
     * 获取企业购买的车位
     */
    public String getCompanyCarport() {
        // Read straight from storage on each call, with "" when unset.
        companyCarport = sp.getString("company_carport", "");
        return companyCarport;
    }

    /**
     * 企业购买的车位
     */
    public void setCompanyCarport(String companyCarport) {
        this.companyCarport = companyCarport;
        editor.putString("company_carport", companyCarport);
        editor.commit();
    }

    /**
     * 单例
     */
    public static UserInfoBean getInstance(){
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each building an instance.
        if(userInfoBean==null){
            synchronized (UserInfoBean.class){
                if(userInfoBean==null){
                    userInfoBean=new UserInfoBean(MyApplication.getInstance());
                }
            }
        }
        return userInfoBean;
    }

    /**
     * 初始化
     */
    private UserInfoBean(Context context){
        // Only opens the preferences. No stored values are loaded here, so cached getters such as
        // getUid return null until getAccess or setAccess has run.
        init(context);
    }


    /**
     * 获取SharedPreferences
     */
    private void init(Context context) {
        sp = context.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 清除数据
     */
    public void clearUserInfo(){
        // Clears every key in the file, including server_phone and both carport keys, and commits
        // the change.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        // Writes isFirstOpen as false after the wipe. Without this line, getAccess would fall back
        // to its default of true.
        setFirstOpen(false);
        // Reloads the cache from the emptied file. Strings become "", isLogin becomes false, and
        // isFirstOpen stays false.
        getAccess();
    }


    public String getCompany_stall_id() {
        return company_stall_id;
    }

    public String getUid() {
        return uid;
    }

    public String getImg() {
        return img;
    }

    public String getAccount() {
        return account;
    }

    public String getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    public String getAutopay() {
        return autopay;
    }

    public String getOrder_name() {
        return order_name;
    }

    public String getOrder_plate_number() {
        return order_plate_number;
    }

    public String getOrder_phone() {
        return order_phone;
    }

    /**
     * Maps "1" to 男 and "2" to 女. Any other value, including null or "", also yields 男.
     */
    public String getSex() {
        String sexname="男";
        if("1".equals(sex)){
            sexname="男";
        }else if("2".equals(sex)){
            sexname="女";
        }
        return sexname;
    }

    public String getPhone() {
        return phone;
    }

    private String sex;
    private String phone;
    private String token;

    public String getToken() {
        return token;
    }

    public String getOrder_id() {
        return order_id;
    }

    /**
     * Like every setter here, it sets the field first and then calls commit, which writes to
     * storage synchronously.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;

        editor.putString("order_id",order_id);
        editor.commit();
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;

        editor.putString("order_name",order_name);
        editor.commit();
    }

    public void setOrder_plate_number(String order_plate_number) {
        this.order_plate_number = order_plate_number;

        editor.putString("order_plate_number",order_plate_number);
        editor.commit();
    }

    public void setOrder_phone(String order_phone) {
        this.order_phone = order_phone;

        editor.putString("order_phone",order_phone);
        editor.commit();
    }

    public void setName(String name) {
        this.name = name;

        editor.putString("name",name);
        editor.commit();
    }

    public void setUid(String user_id) {
        this.uid = user_id;

        editor.putString("uid",user_id);
        editor.commit();
    }

    public void setCompany_stall_id(String company_stall_id) {
        this.company_stall_id = company_stall_id;

        editor.putString("company_stall_id",company_stall_id);
        editor.commit();
    }

    public void setAutopay(String autopay) {
        this.autopay = autopay;

        editor.putString("autopay",autopay);
        editor.commit();
    }

    public void setOrder(String order) {
        this.order = order;

        editor.putString("order",order);
        editor.commit();
    }

    public void setAccount(String account) {
        this.account = account;

        editor.putString("account",account);
        editor.commit();
    }

    public void setImg(String img) {
        this.img = img;

        editor.putString("img",img);
        editor.commit();
    }

    public void setSex(String sex) {
        this.sex = sex;

        editor.putString("sex",sex);
        editor.commit();
    }

    public void setPhone(String phone) {
        this.phone = phone;

        editor.putString("phone",phone);
        editor.commit();
    }

    public void setToken(String token) {
        this.token = token;

        editor.putString("token",token);
        editor.commit();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;

        editor.putBoolean("isLogin",login);
        editor.commit();
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        isFirstOpen = firstOpen;

        editor.putBoolean("isFirstOpen",firstOpen);
        editor.commit();
    }

    public String getMyBankCard() {
        return myBankCard;
    }

    /**
     * 添加银行卡
     */
    public void setMyBankCard(String myBankCard) {
        this.myBankCard = myBankCard;

        editor.putString("bankCard",myBankCard);
        editor.commit();
    }

    /**
     * 获取信息
     */
    public void getAccess(){
        // Each string falls back to "" when its key is missing. isLogin defaults to false and
        // isFirstOpen defaults to true. server_phone and the carport keys are not loaded here.
        name=sp.getString("name", "");
        uid=sp.getString("uid", "");
        company_stall_id=sp.getString("company_stall_id", "");
        autopay=sp.getString("autopay", "");
        img=sp.getString("img", "");
        name=sp.getString("name", "");
        sex=sp.getString("sex", "");
        order=sp.getString("order", "");

        token=sp.getString("token", "");
        account=sp.getString("account", "");
        phone=sp.getString("phone", "");
        isLogin=sp.getBoolean("isLogin", false);
        isFirstOpen=sp.getBoolean("isFirstOpen", true);


        order_id=sp.getString("order_id", "");
        order_name=sp.getString("order_name", "");
        order_phone=sp.getString("order_phone", "");
        order_plate_number=sp.getString("order_plate_number", "");

        myBankCard=sp.getString("bankCard", "");
    }


    /**
     * 登录成功的时候,保存数据
     */
    public void setAccess(Bundle bundle){

        // Only keys present in the bundle are written; stored values for absent keys stay as they
        // were. For example, a bundle holding only uid and token keeps the previously saved name
        // and phone. The order_* keys are never touched here.
        if(bundle.containsKey("uid")){
            editor.putString("uid", bundle.getString("uid"));
        }
        if(bundle.containsKey("company_stall_id")){
            editor.putString("company_stall_id", bundle.getString("company_stall_id"));
        }
        if(bundle.containsKey("autopay")){
            editor.putString("autopay", bundle.getString("autopay"));
        }
        if(bundle.containsKey("img")){
            editor.putString("img", bundle.getString("img"));
        }
        if(bundle.containsKey("name")){
            editor.putString("name", bundle.getString("name"));
        }
        if(bundle.containsKey("sex")){
            editor.putString("sex", bundle.getString("sex"));
        }
        if(bundle.containsKey("order")){
            editor.putString("order", bundle.getString("order"));
        }
        if(bundle.containsKey("token")){
            editor.putString("token", bundle.getString("token"));
        }
        if(bundle.containsKey("account")){
            editor.putString("account", bundle.getString("account"));
        }
        if(bundle.containsKey("phone")){
            editor.putString("phone", bundle.getString("phone"));
        }
        if(bundle.containsKey("bankCard")){
            editor.putString("bankCard", bundle.getString("bankCard"));
        }

        // The user is marked as logged in no matter what the bundle holds, and a single commit
        // writes every put made above.
        editor.putBoolean("isLogin", true);
        editor.commit();

        // Refreshes the cache so the getters also return values the bundle did not include but
        // that were already stored.
        getAccess();

    }
}
