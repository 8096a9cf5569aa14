package com.zennovio;

/** 
 * WheelView项目的适配器。
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 根据指定索引获取项的内容
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * 获取最大字符长度
     * @return the maximum length of item texts
     */
    public int getMaximumLength();
}
