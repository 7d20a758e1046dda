/*
 * Base of the call list screens: onCreateView attaches a RecyclerView with a CallHistoryWithAds
 * adapter over items. show refills items from calls() and refreshes the adapter. The SMS and
 * WhatsApp actions find the tapped CallLogEntry by position. Subclasses supply calls() and handle
 * row and missing-detail taps.
 */
package app.core.common.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevo.callyzerpro.Adapter.CallHistoryWithAds;
import com.rallevo.callyzerpro.R;

import java.util.ArrayList;
import java.util.List;

import app.core.common.model.CallLogEntry;

/**
 * The call lists (Home and one number's call history): fragment_calls with CallHistoryWithAds over
 * the calls that calls() gives. A row's SMS and WhatsApp buttons open a message to its number.
 */
public abstract class CallsScreenFragment extends ListScreenFragment implements CallHistoryWithAds.OnItemActionListener {
    RecyclerView rvCalls;
    /** The rows on show; the adapter's positions index into it. */
    final List<Object> items = new ArrayList<>();

    @Override
    int layout() {
        return R.layout.fragment_calls;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rvCalls = view.findViewById(R.id.rv_calls);
        rvCalls.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given items itself, so refilling that list in show and notifying is
        // enough to update the screen.
        CallHistoryWithAds adapter = new CallHistoryWithAds(getContext(), items, this);
        adapter.setListener(this);
        rvCalls.setAdapter(adapter);
        return view;
    }

    abstract List<?> calls();

    @Override
    void show() {
        items.clear();
        // Every show replaces all rows with a fresh calls() result.
        items.addAll(calls());
        // The no-calls message shows only for an empty list and is cleared otherwise.
        tvInfo.setText(items.isEmpty() ? getString(R.string.no_calls) : "");
        rvCalls.getAdapter().notifyDataSetChanged();
    }

    CallLogEntry call(int position) {
        // Casts without a check, so items must hold CallLogEntry objects for the row actions to
        // work.
        return (CallLogEntry) items.get(position);
    }

    @Override
    public void onSmsSelected(int position) {
        // An smsto: URI with the number opens a message screen addressed to it.
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + call(position).getNumber())));
    }

    @Override
    public void onWhatsAppSelected(int position) {
        // The same intent limited to the com.whatsapp package, so only that app can take it; when
        // it is not installed, open does nothing.
        open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + call(position).getNumber()))
                .setPackage("com.whatsapp"));
    }

    /** Started only when some activity resolves the intent, so no ActivityNotFoundException is thrown. */
    private void open(Intent intent) {
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
