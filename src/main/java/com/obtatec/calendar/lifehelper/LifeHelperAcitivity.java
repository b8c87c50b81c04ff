/*
 * Shows the life-helper list. onCreate obtains a MSG_LOAD_LIST message from a LifeHelperHandler,
 * gives it to DataLoader and starts a network fetch; when that message arrives carrying a List,
 * the handler passes it to showItems. HelperItemClickListener handles taps and uses openItem for
 * web links.
 */
package com.obtatec.calendar.lifehelper;

import amigoui.app.AmigoActionBar;
import amigoui.widget.AmigoListView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AdapterView;

import com.obtatec.calendar.BaseCalendarActivity;
import com.obtatec.calendar.R;
import com.obtatec.calendar.lifehelper.cards.DataLoader;
import com.obtatec.calendar.lifehelper.cards.LifeHelperAdapter;
import com.obtatec.calendar.lifehelper.cards.LifeHelperItem;
import com.obtatec.calendar.statistics.StatisticsManager;
import com.obtatec.framework.network.NetworkUtils;
import com.obtatec.framework.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LifeHelperAcitivity extends BaseCalendarActivity {
    static final int MSG_LOAD_LIST = 1;
    /**
     * Shared with the adapter and read by position in HelperItemClickListener; showItems refills
     * it in place so the adapter keeps this same list.
     */
    List items = new ArrayList();
    private AmigoListView listView;
    private Handler mHandler;
    private LifeHelperAdapter adapter = null;
    private AdapterView.OnItemClickListener itemClickListener = new HelperItemClickListener(
            this);

    /**
     * Needs a network connection and a non-empty name and URL, or it returns early, showing a
     * toast only when offline. The item name also serves as the statistics event, logged after the
     * launch.
     */
    final void openItem(LifeHelperItem item) {
        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            ToastUtils.showToast(this, getString(R.string.life_helper_no_network));
            return;
        }
        if (item == null) {
            return;
        }
        String title = item.getName();
        String url = item.getUrl();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(WebPageActivity.EXTRA_TITLE, title);
        bundle.putString(WebPageActivity.EXTRA_URL, url);
        intent.putExtras(bundle);
        intent.setClass(this, WebPageActivity.class);
        startActivity(intent);
        StatisticsManager.onEvent(item.getName());
    }

    private void initView() {
        setContentView(R.layout.life_helper_activity);
        listView = (AmigoListView) findViewById(R.id.lifehelperlist);
    }

    final void showItems(List list) {
        items.clear();
        items.addAll(list);
        // The adapter and click listener are attached on the first call only; later calls just
        // notify the adapter of the refilled list.
        if (adapter == null) {
            adapter = new LifeHelperAdapter(this, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupActionBar() {
        AmigoActionBar actionBar = getAmigoActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.life_helper_title);
        }
    }

    @Override
    protected boolean canRunningInEnglishEnvironment() {
        // Returns false unconditionally, whereas WebPageActivity takes this answer from its
        // force-display extra.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new LifeHelperHandler(this);
        setupActionBar();
        initView();
        // obtainMessage binds the message to this activity's handler; DataLoader receives it
        // before fetchDataFromNetwork is started.
        Message msg = mHandler.obtainMessage(MSG_LOAD_LIST);
        DataLoader.requestData(msg);
        DataLoader.fetchDataFromNetwork();
    }
}
