/*
 * Lets the user pick either the app language or the light/dark theme from one list, chosen by the
 * CONFIG_CHANGE intent extra (LANG_CHANGE or THEME_CHANGE). onCreate reads the extra, fills
 * configItems with label/value pairs and hands them, with the mode, to AdapterConfigOption. A tap
 * that changes the stored setting writes it to AppPreferences and recreates the screen so it
 * reloads in the new language or theme. The configChanged flag survives that recreation through
 * the saved state, and on back it makes the screen reopen MainActivity with the langChanged extra.
 */
package com.rallevo.callyzerpro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallevo.callyzerpro.Adapter.AdapterConfigOption;
import com.rallevo.callyzerpro.R;

import app.core.common.utils.AppPreferences;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.StringUtils;
import app.core.common.model.ConfigOptionItem;

import java.util.ArrayList;

public class LocalizationChangeActivity extends BaseActivity {

    @BindView(R.id.lv_local_config)
    ListView lvLocalConfig;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    AppPreferences settings;
    /**
     * The mode string from the intent; it stays null when the extra is missing or empty, and
     * onCreate checks for that.
     */
    String configChange;

    ArrayList<ConfigOptionItem> configItems = new ArrayList<>();

    AdapterConfigOption adapter;

    /**
     * This is set only by a click that actually changes a setting, and onBackPressed reads it.
     */
    boolean configChanged = false;

    /**
     * On a missing or empty extra this calls finish(), but that does not return from onCreate,
     * which then handles the null configChange itself.
     */
    private void readConfigChange() {
        if (getIntent() != null && getIntent().hasExtra("CONFIG_CHANGE") && !StringUtils.isEmpty(getIntent().getStringExtra("CONFIG_CHANGE"))) {
            configChange = getIntent().getStringExtra("CONFIG_CHANGE");
        } else {
            finish();
            Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * position indexes configItems, which the adapter shows in the same order, so only the clicked
     * item's value decides the action.
     */
    private void onConfigItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (configChange.equals("LANG_CHANGE")) {
            // Language values are the strings "1" to "6" added in onCreate, so parseInt succeeds.
            // For example, tapping the third row (Spanish label) passes 3 to setLanguage.
            switch (Integer.parseInt(configItems.get(position).getValue())) {
                case 1:
                    setLanguage(1);
                    break;
                case 2:
                    setLanguage(2);
                    break;
                case 3:
                    setLanguage(3);
                    break;
                case 4:
                    setLanguage(4);
                    break;
                case 5:
                    setLanguage(5);
                    break;
                case 6:
                    setLanguage(6);
                    break;
            }
        } else if (configChange.equals("THEME_CHANGE")) {
            // A theme tap acts only if it differs from the stored DARK_MODE flag, so tapping the
            // current theme writes nothing and does not recreate.
            if (configItems.get(position).getValue().equals("LIGHT_MODE") && settings.getBoolean("DARK_MODE")) {
                settings.putBoolean("DARK_MODE", false);
                adapter.notifyDataSetChanged();
                // The process-wide night mode is set before recreate() so the rebuilt activity
                // inflates with the chosen theme.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                configChanged = true;
                recreate();
            } else if (configItems.get(position).getValue().equals("DARK_MODE") && !settings.getBoolean("DARK_MODE")) {
                settings.putBoolean("DARK_MODE", true);
                adapter.notifyDataSetChanged();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                configChanged = true;
                recreate();
            }
        }
    }

    private void setLanguage(int lang) {
        // Picking the language already stored leaves configChanged as it is and skips recreation.
        if (settings.getLanguage() != lang) {
            settings.setLanguage(lang);
            adapter.notifyDataSetChanged();
            configChanged = true;
            // recreate() replaces this instance, and configChanged reaches the new one only
            // through onSaveInstanceState.
            recreate();
        }
    }


    private void setupAdapter() {
        // An unknown mode leaves the list empty, so no adapter or click listener is attached.
        if (configItems != null && configItems.size() > 0) {
            adapter = new AdapterConfigOption(this, configItems, configChange);
            lvLocalConfig.setAdapter(adapter);
            setupItemClickListener();
        }
    }

    private void setupItemClickListener() {
        lvLocalConfig.setOnItemClickListener((parent, view, position, id) -> onConfigItemClick(parent, view, position, id));
    }

    @Override
    public void onBackPressed() {
        // True once a new language or theme was chosen; recreate() carries it through the saved
        // state. MainActivity is then reopened with langChanged so it picks up the change.
        if (configChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("langChanged", true);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the top and
            // closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // This screen is still finished whether or not MainActivity was started.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read first so configChange is known when the list is built below.
        readConfigChange();
        setContentView(R.layout.activity_localization_change);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> goBack(view));
        // settings must be set before setupAdapter, because the click handlers read it.
        settings = new AppPreferences(this);
        if (configChange != null) {
            if (configChange.equals("LANG_CHANGE")) {
                setTitle(getString(R.string.select_lang));
                configItems.add(new ConfigOptionItem(getString(R.string.lang_english), String.valueOf(1)));
                configItems.add(new ConfigOptionItem(getString(R.string.lang_russian), String.valueOf(2)));
                configItems.add(new ConfigOptionItem(getString(R.string.lang_spanish), String.valueOf(3)));
                configItems.add(new ConfigOptionItem(getString(R.string.lang_german), String.valueOf(4)));
                configItems.add(new ConfigOptionItem(getString(R.string.lang_french), String.valueOf(5)));
                // Values 1 to 6 are the numbers setLanguage stores and compares against
                // settings.getLanguage().
                configItems.add(new ConfigOptionItem(getString(R.string.lang_turkish), String.valueOf(6)));
            } else if (configChange.equals("THEME_CHANGE")) {
                setTitle(getString(R.string.select_theme));
                configItems.add(new ConfigOptionItem(getString(R.string.light_mode), "LIGHT_MODE"));
                configItems.add(new ConfigOptionItem(getString(R.string.dark_mode), "DARK_MODE"));
            }
            setupAdapter();
        } else {
            Toast.makeText(this, getString(R.string.info_message_2), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored instance counts as changed only if a setting was changed before the save.
        configChanged = savedInstanceState.getBoolean("IS_CONFIG_CHANGE");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // carries whether a setting was changed into the recreated screen
        outState.putBoolean("IS_CONFIG_CHANGE", configChanged);

    }
}
