/*
 * Abstract list screen that subclasses fill through loadItems, reload and setItems. onCreate binds
 * the list layout and routes the swipe-refresh gesture to reload(). onResume shows or hides the
 * shared-link banner and then calls loadItems(true). setItems creates the adapter on its first
 * call and afterwards swaps the items in place. openSydelioView opens the detail screen, asking
 * for a result only when a shared item is stored; onActivityResult then closes this screen on
 * RESULT_OK, or toasts a returned message on a cancel.
 */
package com.sydelio.sydelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.ui.adapter.SydelioListAdapter;

import java.util.List;

public abstract class BaseListActivity extends NavigationBaseActivity {
    protected ListView listView;
    protected ProgressBar progressBar;
    protected TextView emptyView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Null until the first setItems call; setItems builds it only when the ListView has no
     * adapter, and reuses it after that.
     */
    protected SydelioListAdapter adapter;
    abstract protected void loadItems(boolean firstPass);

    /**
     * Runs on each resume that has a shared item; setOnClickListener replaces the earlier clear
     * listener rather than adding a second one.
     */
    private void showLink(String link){
        View linkView = findViewById(R.id.linkView);
        ImageButton clearLinkButton = (ImageButton) findViewById(R.id.cancelLinkImageButton);
        TextView textView = (TextView) findViewById(R.id.linkTextView);
        textView.setText(link);
        linkView.setVisibility(View.VISIBLE);
        clearLinkButton.setOnClickListener(new ViewHideClickListener(this, linkView));
    }

    protected void setItems(List items){
        // Tests the ListView's adapter rather than the field: the first call builds the adapter,
        // and later calls swap the items and notify so the list redraws.
        if(listView.getAdapter() == null) {
            adapter = new SydelioListAdapter(this, items);
            listView.setAdapter(adapter);
        }
        else{
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        listView.setOnItemClickListener(new TagItemClickListener(this));
    }

    protected void setRefreshing(boolean value){
        refreshLayout.setRefreshing(value);
    }

    abstract protected void reload();

    /**
     * A result is requested only when a shared item is stored. Otherwise onActivityResult never sees
     * code 337.
     */
    protected void openSydelioView(){
        Intent intent = new Intent(this, ViewSydelioActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if(hasSharedItem()) {
            startActivityForResult(intent, 337);
        } else{
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(requestCode == 337){
            if(resultCode == RESULT_OK){
                finish();
            }
            else {
                // A cancel with no data, or with a missing or empty message extra, shows nothing
                // and keeps this screen open.
                if(resultCode == RESULT_CANCELED && (data != null)) {
                    String message = data.getStringExtra("message");

                    if(message != null && !message.equals("")) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sydelio_list);

        listView = (ListView) findViewById(R.id.listView);

        // refreshLayout must be bound here, before any setRefreshing call; a pull gesture reaches
        // reload() through RefreshListener.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        progressBar = (ProgressBar) findViewById(R.id.listProgressBar);
        emptyView = (TextView) findViewById(R.id.noTagsTextView);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The link banner appears only with a stored shared item, and its clear button hides it again.
        if(hasSharedItem()){
            showLink(getSharedItem().getText());
        } else {
            // Hides a banner left visible by an earlier resume once the shared item is gone.
            findViewById(R.id.linkView).setVisibility(View.GONE);
        }

        loadItems(true);
    }
}
