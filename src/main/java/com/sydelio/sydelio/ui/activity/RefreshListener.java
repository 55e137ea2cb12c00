/*
 * Swipe-to-refresh callback that passes each pull gesture to the owning list activity's reload(),
 * leaving the refresh work to the subclass.
 */
package com.sydelio.sydelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final BaseListActivity listActivity;

    RefreshListener(BaseListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void onRefresh() {
        listActivity.reload();
    }
}
