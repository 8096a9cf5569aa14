/*
 * Callback that hands a listener two order counts, preorder and workingorder.
 */
package com.obbero.keepcool.listener;

/**
 * 计算个数的接口
 */
public interface OrderCountListener {
    void getOrderCount(int preorder, int workingorder);
}
