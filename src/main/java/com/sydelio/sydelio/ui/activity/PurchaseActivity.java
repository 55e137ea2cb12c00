/*
 * Base activity that keeps the shared item and the purchase lock in the SydelioApplication object,
 * so subclass screens read and write the same values. executeRequest records the running ApiTask;
 * onPause cancels it and drops the reference, while clearPendingTask only forgets it. setBusy sets
 * both the local flag and the application's purchase lock. onResume asks the application to check
 * the purchase when the lock is held but this screen's own busy flag is false. The shared menu
 * opens the preferences screen and passes other items to the superclass.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydelio.sydelio.SydelioApplication;
import com.sydelio.sydelio.R;
import com.sydelio.sydelio.network.ApiTask;
import com.sydelio.sydelio.ui.adapter.SharedItem;
import com.sydelio.sydelio.util.AccountPrefs;

import org.apache.http.NameValuePair;

/**
 * Base for screens that share the application's shared item and purchase lock.
 */
public class PurchaseActivity extends android.support.v7.app.ActionBarActivity {

    private boolean busy = false;
    private ApiTask pendingTask = null;

    /**
     * Only the latest task is kept, and that is the one onPause cancels.
     */
    protected void executeRequest(ApiTask task, NameValuePair[] parameters, boolean threadSafe){
        pendingTask = task;
        pendingTask.execute(parameters);
    }

    protected void setSharedItem(SharedItem item){
        getSydelioApplication().setSharedItem(item);
    }

    /**
     * Clears the stored account first. NEW_TASK with CLEAR_TASK empties the back stack before
     * login starts, and this screen finishes as well. An empty message adds no extra, and a null
     * message would throw on equals.
     */
    public void redirectToLogin(String message){
        AccountPrefs.clearAccount(getSydelioApplication());
        Intent loginIntent = new Intent(this, LoginActivity.class);

        if(!message.equals("")) {
            loginIntent.putExtra("message", message);
        }

        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);

        finish();
    }

    protected void setBusy(boolean busy){
        this.busy = busy;
        getSydelioApplication().setPurchaseLock(busy);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_common, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag lets the preferences screen be cleared from the task when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        switch (item.getItemId()) {
            case R.id.menu_settings:
                intent.setClassName(this, PreferencesActivity.class.getName());
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause(){
        super.onPause();
        cancelPendingTask();
    }

    @Override
    protected void onResume(){
        super.onResume();

        if(!busy && getSydelioApplication().isPurchaseLocked()){
            getSydelioApplication().checkPurchase(this);
        }
    }

    public SydelioApplication getSydelioApplication(){
        return (SydelioApplication) getApplication();
    }

    protected SharedItem getSharedItem(){
        return getSydelioApplication().getSharedItem();
    }

    protected boolean hasSharedItem(){
        return getSydelioApplication().hasSharedItem();
    }

    protected void clearSharedItem(){
        getSydelioApplication().setSharedItem(null);
    }

    protected void clearPendingTask(){
        pendingTask = null;
    }

    /**
     * Does nothing when no task is tracked; otherwise it cancels the task with interruption
     * allowed and forgets it.
     */
    protected void cancelPendingTask(){
        if(pendingTask != null){
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }
}
