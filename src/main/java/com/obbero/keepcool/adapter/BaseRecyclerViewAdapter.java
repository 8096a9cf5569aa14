/*
 * Adapts a caller-owned list to a RecyclerView. Subclasses create holders and draw rows through
 * onBindData, while this class binds each row, attaches the optional click and long-click
 * callbacks and removes rows with the matching change notifications. The list is kept by
 * reference, so the item count always follows its current size, and outside edits still need a
 * notify call.
 */
package com.obbero.keepcool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mlist;
    protected LayoutInflater inflater;
    protected Context context;
    private OnItemClickListener<T> onItemClickListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param mlist   数据集合
     */
    public BaseRecyclerViewAdapter(Context context, List<T> mlist) {
        this.mlist = mlist;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }


    /**
     * 必须重写的方法父类只操作了点击事件的恢复。数据的绑定交给子类
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        onBindData(holder, position, mlist.get(position));
        // Callbacks are attached only when a listener is set at bind time, so rows already on
        // screen pick it up only when they are bound again.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time; removeItem rebinds the rows after
                    // a removal so their captured indexes follow the shift.
                    onItemClickListener.onItemClick(v, mlist.get(position), position);
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The listener's boolean decides whether the long press is consumed.
                    return onItemClickListener.onItemLongClick(view, mlist.get(position), position);
                }
            });
        }
    }

    /**
     * 交给子类的绑定
     *
     * @param holder
     * @param position
     * @param item
     */
    protected abstract void onBindData(VH holder, int position, T item);

    /**
     * 设置条目的点击事件监听器回调
     *
     * @param onItemClickListener 点击事件（重写）
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 回调接口 *
     * @param <T>
     */
    public interface OnItemClickListener<T> {

        void onItemClick(View view, T data, int position);

        boolean onItemLongClick(View view, T data, int position);

    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }
    public void removeItem(int position) {
        mlist.remove(position);
        notifyItemRemoved(position);
        // Example: with 5 items, removing position 2 leaves 4, so rows 2 to 3 (count 4 - 2 = 2)
        // are rebound; removing the last item makes position equal the new size and skips this.
        if (position != mlist.size()) {
            notifyItemRangeChanged(position, mlist.size() - position);
        }
    }
}
