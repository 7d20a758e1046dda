/*
 * Base of the list screens. onCreateView inflates layout() and binds the four views, then
 * onViewCreated calls the subclass's show(). show() draws through the helpers here, which read
 * calls from CallLogRepository and contacts from WelcomeActivity.contacts. The helpers turn them
 * into two-text rows and hand those to showRows. Once search is enabled, every text change calls
 * show() again, so show() must redraw from scratch and set its listeners each time.
 */
package app.core.common.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.common.database.CallLogRepository;
import app.core.common.model.Contact;
import app.core.common.utils.DurationFormatter;

/**
 * The drawer's screens: fragment_list with an info line, an optional search field and action
 * button, and a list of two-line rows (CallsScreenFragment lists calls instead). Subclasses fill
 * it in show().
 */
public abstract class ListScreenFragment extends Fragment {
    /** The call types the repository stores. */
    static final String[] TYPES = {"Incoming", "Outgoing", "Missed", "Rejected"};

    /**
     * The four widgets are bound in onCreateView and are null before it runs, so show() and the
     * helpers need the view to exist.
     */
    TextView tvInfo;
    EditText etSearch;
    Button btnAction;
    ListView lvList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        tvInfo = view.findViewById(R.id.tv_info);
        etSearch = view.findViewById(R.id.et_search);
        btnAction = view.findViewById(R.id.btn_action);
        lvList = view.findViewById(R.id.lv_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        show();
    }

    /**
     * Subclasses may return another layout, but it must contain all four ids bound in
     * onCreateView.
     */
    int layout() {
        return R.layout.fragment_list;
    }

    abstract void show();

    /**
     * Looked up on each call instead of kept. requireContext throws when the fragment is not
     * attached.
     */
    CallLogRepository repository() {
        return CallLogRepository.getInstance(requireContext());
    }

    /** Shows the search field; each change of its text calls show() again. */
    void enableSearch() {
        etSearch.setVisibility(View.VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Fires for every edit, including handleBack's clear, so the list always matches
                // the current text.
                show();
            }
        });
    }

    /** Back first clears the search: true while it holds text. */
    public boolean canHandleBack() {
        return etSearch.getText().length() > 0;
    }

    public void handleBack() {
        // Setting empty text fires afterTextChanged, so show() redraws the unfiltered list.
        etSearch.setText("");
    }

    /** The contacts that Splash loaded whose name or number holds the search text. */
    List<Contact> contacts() {
        // Matched the same way as the calls in HomeFragment: trimmed, lower-cased, against name
        // and number joined by a space.
        String query = etSearch.getText().toString().trim().toLowerCase();
        List<Contact> list = new ArrayList<>();
        for (Contact contact : WelcomeActivity.contacts) {
            if ((contact.getName() + " " + contact.getNumber()).toLowerCase().contains(query)) list.add(contact);
        }
        return list;
    }

    /** Shows the contacts as rows of name and number. */
    void showContacts(List<Contact> contacts) {
        List<String[]> rows = new ArrayList<>();
        for (Contact contact : contacts) rows.add(new String[]{contact.getName(), contact.getNumber()});
        showRows(rows);
    }

    /** Each row's two texts go to the two lines of android's simple_list_item_2. */
    void showRows(List<String[]> rows) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> map = new HashMap<>();
            // The keys "1" and "2" tie the two texts to text1 and text2 in the adapter below.
            map.put("1", row[0]);
            map.put("2", row[1]);
            data.add(map);
        }
        // A new adapter replaces the previous one on each call, so each draw fully rebuilds the
        // list.
        lvList.setAdapter(new SimpleAdapter(requireContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /** "3 calls, 2m 5s": a count and a duration in seconds. */
    String figures(long count, long seconds) {
        return getString(R.string.calls_count, count, DurationFormatter.format(seconds));
    }

    /** One row per call type and a total, from the repository's figures for the number. */
    List<String[]> figureRows(String number) {
        List<String[]> rows = new ArrayList<>();
        long count = 0, seconds = 0;
        for (String type : TYPES) {
            // Each type costs two repository lookups. getDurationByType yields seconds as text,
            // which is parsed here.
            int typeCount = repository().getCountByType(number, type);
            long typeSeconds = Long.parseLong(repository().getDurationByType(number, type));
            rows.add(new String[]{type, figures(typeCount, typeSeconds)});
            count += typeCount;
            seconds += typeSeconds;
        }
        // The total sums the four type rows. For example, 3 incoming calls of 60 seconds and 2
        // missed calls of 0 seconds give 5 calls and 60 seconds.
        rows.add(new String[]{getString(R.string.total), figures(count, seconds)});
        return rows;
    }

    /** The call's duration in seconds; 0 when unknown ("-1", empty or not a number). */
    static long seconds(String duration) {
        try {
            // Math.max turns negatives into 0, so "-1" gives 0 and "125" gives 125. Long.parseLong
            // throws NumberFormatException for null too, so null also gives 0.
            return Math.max(0, Long.parseLong(duration));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
