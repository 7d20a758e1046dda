/*
 * Inflates fragment_settings and wires four rows. Language and theme both start
 * LocalizationChangeActivity and differ only in the CONFIG_CHANGE extra. The default-screen row
 * starts SetDefaultScreenActivity. The permissions row swaps in a new PermissionRequestFragment
 * through MainActivity.switchFragment, titled with the permissions string. No state is kept, and
 * every click builds its intent or fragment anew.
 */
package app.core.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.LocalizationChangeActivity;
import com.rallevo.callyzerpro.activity.MainActivity;
import com.rallevo.callyzerpro.activity.SetDefaultScreenActivity;

/**
 * The settings rows: language and theme (LocalizationChangeActivity), the default screen
 * (SetDefaultScreenActivity) and the permissions (PermissionRequestFragment).
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.menu_language).setOnClickListener(v -> openConfig("LANG_CHANGE"));
        view.findViewById(R.id.menu_theme).setOnClickListener(v -> openConfig("THEME_CHANGE"));
        view.findViewById(R.id.menu_default_screen).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), SetDefaultScreenActivity.class)));
        // Casts the host to MainActivity, so this row works only when the fragment sits inside it.
        view.findViewById(R.id.menu_permissions).setOnClickListener(v -> ((MainActivity) requireActivity())
                .switchFragment(new PermissionRequestFragment(), false, getString(R.string.permissions), true));
        return view;
    }

    private void openConfig(String configChange) {
        startActivity(new Intent(getActivity(), LocalizationChangeActivity.class).putExtra("CONFIG_CHANGE", configChange));
    }
}
