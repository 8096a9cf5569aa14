package com.zennovio.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** 
 * 滚轮查看适配器接口
 * 
 */
public interface WheelViewAdapter {
    /**
     * 获取视图的给定位置
     * @param index the item index
     * @param convertView the old view for reusing if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets count of items
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 获取索引超出范围时显示的视图，适用于循环滚轮样式
     * @param convertView the old view for reusing if possible 
     * @param parent the parent that this view will eventually be attached to 将最终依附于此视图
     * @return the empty item View 空项目视图
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    // Data changing listener
    // 数据改变监听
    
    /**
     *注册一个 observer
     * @param observer The object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册 observer
     * @param observer The object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
