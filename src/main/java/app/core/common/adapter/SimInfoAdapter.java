/*
 * Lists the SIMs of GetSimInfoActivity, which must be the Context given. getView fills one
 * two-line row per SIM and forwards a tap, with the row's position, to the activity's
 * editSimNumber. The list is the caller's own and is read in place.
 */
package app.core.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.common.model.SimInfo;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.GetSimInfoActivity;

import java.util.ArrayList;

/**
 * GetSimInfoActivity's list: one row per active SIM (slot, carrier, number). Tapping a row opens
 * the activity's number dialog for that SIM.
 */
public class SimInfoAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SimInfo> sims;

    public SimInfoAdapter(Context context, ArrayList<SimInfo> sims) {
        this.context = context;
        this.sims = sims;
    }

    @Override
    public int getCount() {
        return sims.size();
    }

    @Override
    public SimInfo getItem(int position) {
        return sims.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both texts and the click listener are set again
        // below, so nothing of its previous SIM remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        SimInfo sim = sims.get(position);
        String slot = context.getString(R.string.sim_slot, sim.getSlot());
        ((TextView) row.findViewById(android.R.id.text1)).setText(sim.getCarrierName() == null || sim.getCarrierName().isEmpty()
                ? slot : slot + " · " + sim.getCarrierName());
        // A number made only of spaces counts as missing and shows the prompt to enter one.
        boolean noNumber = sim.getNumber() == null || sim.getNumber().trim().isEmpty();
        // E.g. country code "44" and number "7000" give "+44 7000"; without a code the number
        // shows bare.
        String code = sim.getCountryCode() == null || sim.getCountryCode().isEmpty() ? "" : "+" + sim.getCountryCode() + " ";
        ((TextView) row.findViewById(android.R.id.text2)).setText(noNumber
                ? context.getString(R.string.tap_to_enter_number) : code + sim.getNumber());
        // The listener is replaced on each bind, so a reused row reports its new position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GetSimInfoActivity) context).editSimNumber(position);
            }
        });
        return row;
    }
}
