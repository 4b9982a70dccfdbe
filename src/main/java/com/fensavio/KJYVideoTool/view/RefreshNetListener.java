/*
 * Callback that OutNetworkView runs when its retry view is tapped.
 */
package com.fensavio.KJYVideoTool.view;

public interface RefreshNetListener {
    void onRefresh();
}
