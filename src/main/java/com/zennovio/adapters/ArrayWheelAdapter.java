/*
 * Feeds a wheel from a list of arbitrary objects: the item count is the list size, and each item's
 * text is the element itself if it is a CharSequence, otherwise its toString().
 */
package com.zennovio.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 *
 * 根据项的数组返回项目视图。
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items<<项目
    private ArrayList<T> items;
    
    /**
     * Constructor  创建<br>
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, ArrayList<T> items) {
        super(context);
        
        //设置项
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to size-1 return null rather than throwing; with an empty list, every
        // index does.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
    
}
