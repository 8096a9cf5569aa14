/*
 * Constant strings used as event tags, so that publishers and subscribers refer to the same value.
 */
package com.obbero.keepcool.model;

/**
 * 事件发布用的tag
 */
public class EventBusTagBean {
    /**
     * 订单支付完成
     */
    public static final String TAG_ORDER_USING = "tag_order_using";
    /**
     * 租赁支付完成
     */
    public static final String TAG_RENT_PAY_FINISH = "tag_rent_pay_finish";
    /**
     * 购买支付完成
     */
    public static final String TAG_ORDER_BOOKING = "tag_order_booking";

    /**
     * Each tag value must differ from the others, or events would reach the wrong subscribers.
     */
    public static final String TAG_COMPANYPARKING = "tag_companyparking";
}
