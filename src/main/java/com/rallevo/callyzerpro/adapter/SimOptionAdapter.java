/*
 * A ListView adapter over a list of option keys. getView looks each key up again to pick a title
 * and a text resource. The text is filled with the SIM's country code and number, which the
 * constructor receives once. Rows use the platform's two-line list layout.
 */
package com.rallevo.callyzerpro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevo.callyzerpro.R;

import java.util.ArrayList;

/**
 * SimVerificationActivity's options, one row per key: "BY_CALLLOG", "BY_CALL" or "SKIP", each
 * with a title and a line that names the SIM's number.
 */
public class SimOptionAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> optionKeys;
    private final String phoneNumber;
    private final String countryCode;

    public SimOptionAdapter(Context context, ArrayList<String> optionKeys, String phoneNumber, String countryCode) {
        this.context = context;
        this.optionKeys = optionKeys;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
    }

    @Override
    public int getCount() {
        return optionKeys.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the key string, not the row's text.
        return optionKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled below, so both of its texts are always set.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        int title, text;
        switch (optionKeys.get(position)) {
            case "BY_CALLLOG":
                title = R.string.sim_option_by_call_log;
                text = R.string.sim_option_by_call_log_text;
                break;
            case "BY_CALL":
                title = R.string.sim_option_by_call;
                text = R.string.sim_option_by_call_text;
                break;
            // Any key other than the two above, "SKIP" or an unknown one alike, shows the skip
            // texts.
            default:
                title = R.string.sim_option_skip;
                text = R.string.sim_option_skip_text;
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(context.getString(text, countryCode, phoneNumber));
        return row;
    }
}
