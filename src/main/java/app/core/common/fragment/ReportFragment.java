/*
 * Shows an Export button. export() writes a header and one row per stored call, with text fields
 * quoted by csv() and durations in whole seconds. It then writes the count and path to the info
 * line. Finally it hands MainActivity.openFolder a FileProvider URI for the file, along with the
 * still-open progress dialog.
 */
package app.core.common.fragment;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import app.core.common.model.CallLogEntry;

/**
 * Exports all stored calls to reports/calls_report.csv in the app's files and opens it in an app
 * the user picks.
 */
public class ReportFragment extends ListScreenFragment {

    @Override
    void show() {
        btnAction.setVisibility(View.VISIBLE);
        btnAction.setText(R.string.export);
        btnAction.setOnClickListener(v -> export());
    }

    void export() {
        // Shown first and left open. It is passed on to openFolder on success, or dismissed here
        // on failure.
        Dialog progress = new AlertDialog.Builder(requireContext()).setMessage(R.string.exporting).show();
        File file = new File(requireContext().getFilesDir(), "reports/calls_report.csv");
        List<CallLogEntry> calls = repository().getCallLogs();
        // Creates the reports directory on first use; FileWriter then replaces any earlier report.
        file.getParentFile().mkdirs();
        // try-with-resources closes the writer before the file is shared, so the reader gets the
        // whole content.
        try (Writer writer = new FileWriter(file)) {
            writer.write("Date,Time,Name,Number,Type,Duration\n");
            for (CallLogEntry call : calls) {
                writer.write(csv(call.getDate()) + "," + csv(call.getTime()) + "," + csv(call.getName()) + ","
                        + csv(call.getNumber()) + "," + csv(call.getCallType()) + "," + seconds(call.getDuration()) + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            progress.dismiss();
            // On failure the error message replaces the info line and nothing is shared.
            tvInfo.setText(e.getMessage());
            return;
        }
        tvInfo.setText(getString(R.string.exported, calls.size(), file.getPath()));
        MainActivity.openFolder(requireActivity(),
                FileProvider.getUriForFile(requireContext(), "com.rallevo.callyzerpro.reports", file), progress, "text/csv");
    }

    /** The value quoted for CSV, with its quotes doubled; empty for null. */
    static String csv(String value) {
        // For example, the value Ann "Jo" becomes "Ann ""Jo""", so commas and quotes stay inside
        // one field.
        return value == null ? "" : "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
