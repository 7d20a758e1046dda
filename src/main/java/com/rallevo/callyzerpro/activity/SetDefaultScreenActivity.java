/*
 * Lets the user choose which screen opens by default, home or dashboard, from a two-item list.
 * Views are found by hand in bindViews, and the list is built in onCreate. A tap writes the chosen
 * code to the default_screen preference, refreshes the list and confirms with a toast.
 */
package com.rallevo.callyzerpro.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.rallevo.callyzerpro.Adapter.AdapterConfigOption;
import com.rallevo.callyzerpro.R;

import app.core.common.utils.AppPreferences;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.StringUtils;
import app.core.common.model.ConfigOptionItem;

import java.util.ArrayList;

public class SetDefaultScreenActivity extends BaseActivity {
    AdapterConfigOption adapter;
    Toolbar toolbar;
    private AppPreferences settings;
    private ListView configList;

    private ArrayList<ConfigOptionItem> items = new ArrayList<>();

    private void goBack(View v) {
        finish();
    }

    /**
     * Item values are the strings "1001" and "1002" from onCreate. The matching code is stored
     * under default_screen, and the label fills the success message; for example, the second row
     * stores 1002.
     */
    private void onDefaultScreenSelected(AdapterView<?> parent, View view, int position, long id) {
        String message = null;
        switch (Integer.parseInt(items.get(position).getValue())) {
            case 1001:
                message = getString(R.string.default_screen_success_msg, getString(R.string.home));
                settings.putInt("default_screen", 1001);
                break;
            case 1002:
                message = getString(R.string.default_screen_success_msg, getString(R.string.dashboard_menu));
                settings.putInt("default_screen", 1002);
                break;
        }

        // The rows are redrawn after the preference write.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // message stays null for any value other than the two codes, and then no toast is shown.
        if (!StringUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    private void setupAdapter() {
        if (items != null && items.size() > 0) {
            // The mode string handed to the adapter is the same key the click handler writes.
            adapter = new AdapterConfigOption(this, items, "default_screen");
            configList.setAdapter(adapter);
            setupItemClickListener();
        }
    }

    private void setupItemClickListener() {
        configList.setOnItemClickListener((parent, view, position, id) -> onDefaultScreenSelected(parent, view, position, id));
    }

    private void bindViews() {
        // This must run after setContentView, since findViewById searches the inflated layout.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        settings = AppPreferences.getInstance(this);
        configList = (ListView) findViewById(R.id.screen_config_list);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_screen);
        bindViews();
        toolbar.setTitle(R.string.default_screen_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> goBack(view));

        // These values are the codes parsed back in onDefaultScreenSelected, so a new row needs a
        // matching case there.
        items.add(new ConfigOptionItem(getString(R.string.home), String.valueOf(1001)));
        items.add(new ConfigOptionItem(getString(R.string.dashboard_menu), String.valueOf(1002)));

        setupAdapter();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow's id is android.R.id.home. It goes through onBackPressed here, while the
        // navigation listener above calls finish().
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
