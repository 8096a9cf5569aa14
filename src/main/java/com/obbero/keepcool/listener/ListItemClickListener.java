/*
 * Callback that reports which list row was clicked, by its position.
 */
package com.obbero.keepcool.listener;

public interface ListItemClickListener {
    void onItemClick(int position);
}
