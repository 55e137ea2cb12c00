package com.sydelio.sydelio.ui.activity;

import android.support.v4.widget.bh;

/**
 * Registered on the swipe layout by BaseListActivity. Each callback calls reload().
 */
class RefreshListener implements bh {

    final BaseListActivity listActivity;

    RefreshListener(BaseListActivity listActivity) {
        this.listActivity = listActivity;
    }

    @Override
    public void a() {
        listActivity.reload();
    }
}
