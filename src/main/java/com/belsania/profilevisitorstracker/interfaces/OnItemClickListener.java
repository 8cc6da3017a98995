/*
 * Callback the adapter uses to report which row was tapped, by position.
 */
package com.belsania.profilevisitorstracker.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}
