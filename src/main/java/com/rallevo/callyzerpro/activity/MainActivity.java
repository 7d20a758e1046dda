/*
 * Hosts the navigation drawer and swaps screen fragments into content_frame, keeping a titles list
 * that gains one entry per switchFragment call and loses one in navigateBack. onCreate binds views
 * and preferences, installs the drawer toggle and a back-stack listener, and picks the first
 * screen: Settings after a language change, otherwise Dashboard or Home from a stored preference.
 * It then runs a stored-version migration and a rating-prompt counter. onResume rechecks five
 * call, contact and phone permissions through Dexter and may hand over to the corrupt-call screen.
 * Back presses and the toolbar navigation button go through onBackPressed and navigateBack, which
 * return to Home, pop the back stack or show an exit dialog.
 */
package com.rallevo.callyzerpro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.common.database.CallLogRepository;
import app.core.common.fragment.CallHistoryFragment;
import app.core.common.fragment.CallLogFragment;
import app.core.common.fragment.CompareFragment;
import app.core.common.fragment.ContactFragment;
import app.core.common.fragment.DashboardFragment;
import app.core.common.fragment.HomeFragment;
import app.core.common.fragment.MostFrequentCallsFragment;
import app.core.common.fragment.PermissionRequestFragment;
import app.core.common.fragment.ReportFragment;
import app.core.common.fragment.SettingsFragment;
import app.core.common.fragment.SpecificContactFragment;
import app.core.common.utils.AppConstants;
import app.core.common.utils.AppUtils;
import app.core.common.utils.BaseActivity;
import app.core.common.utils.CallUtils;
import app.core.common.utils.ConfirmDialog;
import app.core.common.utils.DateFormatter;
import app.core.common.utils.PrefsHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.services.CorruptCallReadService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Public static, assigned in setupSocialLinks during onCreate; it is null before that, and
     * each new MainActivity instance overwrites it.
     */
    public static Toolbar toolbar;
    /**
     * Reset to false whenever the Dashboard drawer item is chosen; this class never reads it.
     */
    public static Boolean dashboardSelected = false;
    /**
     * Set to this activity near the start of onCreate.
     */
    public static Context appContext;

    public static List<SubscriptionInfo> subscriptions;
    /**
     * Recomputed on every back-stack change from the top fragment; with more than one entry it
     * decides whether the drawer indicator stays on.
     */
    Boolean isListScreen;
    /**
     * Set true in initState only when the launching intent carries langChanged=true; onCreate then
     * opens Settings instead of the default screen.
     */
    boolean langChanged = false;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Created in setupSocialLinks, so every preference read in onCreate and later depends on that
     * call running first.
     */
    PrefsHelper prefs;
    private DrawerLayout drawerLayout;
    private NavigationView navView;
    /**
     * Runs in step with the back stack: switchFragment appends one title per call, navigateBack
     * removes the last one and shows the new last entry. Created empty in initState, which must
     * run before the first switchFragment.
     */
    private ArrayList<String> titles;
    /**
     * Loaded from the upcomming_version preference at the end of onCreate and written back when
     * request 1734 returns RESULT_CANCELED.
     */
    private int upcomingVersion;
    private boolean updateCancelled = false;
    /**
     * Set in onPause and cleared in onCreate and on redirect. Because of this, onResume redirects
     * to the corrupt-call screen only on a resume that follows a pause, never on the first resume
     * after creation.
     */
    private boolean wasPaused = false;

    // HIDE KEYBOARD
    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus, since there is then no window token to pass.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Shows a chooser titled "Open folder" for path with the given MIME type, then dismisses
     * progressDialog if it is still showing and the activity is not finishing. If starting the
     * chooser throws, a no-app toast appears only when the dialog was still showing.
     */
    public static void openFolder(Activity context, Uri path, Dialog progressDialog, String type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        try {
            // From Android N on, the read grant lets the receiving app open a content URI; both
            // branches set the same data and type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, type);
            } else {
                intent.setDataAndType(path, type);
            }
            context.startActivity(Intent.createChooser(intent, "Open folder"));
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing() && context != null && !context.isFinishing()) {
                Toast.makeText(context, context.getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }

        // Reached after success and after failure; the isShowing check stops a second dismiss when
        // the catch block already dismissed it.
        if (progressDialog != null && progressDialog.isShowing() && context != null && !context.isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public static void openReferralSite(Context context) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://phonelog.example/?referral=app"));
        // resolveActivity returning null means no app can handle the view intent, so a toast is
        // shown instead of calling startActivity.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(browserIntent);
        } else {
            Toast.makeText(context, "sorry, we can not process this action", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onBackStackChanged uses this to refresh the comparison whenever a CompareFragment becomes
     * the top screen.
     */
    private boolean isCompareFragment(Fragment fragment) {
        if (fragment instanceof CompareFragment) {
            return true;
        }
        return false;
    }

    /**
     * Accepts any action and ignores it.
     */
    public void onSelectionChanged(Object action) {
    }

    /**
     * Marks the top-level screens. onBackPressed sends these to Home or to their own back
     * handling, while every other screen goes through navigateBack. A null fragment gives false,
     * because instanceof is false for null.
     */
    private boolean isListFragment(Fragment fragment) {
        if (fragment instanceof DashboardFragment)
            return true;

        if (fragment instanceof ContactFragment)
            return true;

        if (fragment instanceof HomeFragment)
            return true;

        if (fragment instanceof CompareFragment)
            return true;

        if (fragment instanceof ReportFragment)
            return true;

        if (fragment instanceof MostFrequentCallsFragment)
            return true;

        if (fragment instanceof SettingsFragment)
            return true;

        if (fragment instanceof SpecificContactFragment)
            return true;

        if (fragment instanceof CallLogFragment)
            return true;

        return false;
    }

    /**
     * Builds a new fragment instance and title for the drawer item id. Each call pushes a fresh
     * back-stack entry and title, even when the same screen is already on top; unknown ids do
     * nothing.
     */
    private void selectNavItem(int menuId) {
        switch (menuId) {
            case R.id.nav_dashboard:
                dashboardSelected = false;
                switchFragment(new DashboardFragment(), true, getString(R.string.dashboard_menu), false);
                break;
            case R.id.nav_home:
                switchFragment(new HomeFragment(), true, getString(R.string.home), false);
                break;
            case R.id.nav_Contact:
                switchFragment(new ContactFragment(), true, getString(R.string.contact), false);

                break;
            case R.id.nav_Compare:
                // Clears the static comparison state before the new CompareFragment is created so
                // it opens with nothing selected. An exception here is only logged, and navigation
                // still goes ahead.
                try {
                    if (CompareFragment.selectedContacts != null && CompareFragment.selectedContacts.size() > 0)
                        CompareFragment.selectedContacts.clear();

                    CompareFragment.isCompared = false;
                    CompareFragment.secondContact = "";
                    CompareFragment.firstContact = "";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The last argument true turns the drawer indicator off for the comparison screen.
                switchFragment(new CompareFragment(), true, getResources().getString(R.string.compare), true);
                break;
            case R.id.nav_Most_Frequent_Calls:
                switchFragment(new MostFrequentCallsFragment(), true, getString(R.string.most_ferquent_calls), false);
                break;
            case R.id.nav_Specific_Contact:
                // Resets the static contact selection so the report opens with no contact chosen.
                SpecificContactFragment.isContactSelected = false;
                SpecificContactFragment.contactName = "";
                SpecificContactFragment.contactNumber = "";

                switchFragment(new SpecificContactFragment(), false, getResources().getString(R.string.contact_report), true);
                break;

            case R.id.nav_never_attend: {
                // The never-attended and never-received items both use CallLogFragment and differ
                // only in the screen_name argument and the title.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "ATTENDED_CALLS");

                Fragment fragment = new CallLogFragment();
                fragment.setArguments(bundle);

                switchFragment(fragment, true, getString(R.string.never_attended_call), false);
            }
            break;
            case R.id.nav_never_received: {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "RECEIVED_CALLS");

                Fragment fragment = new CallLogFragment();
                fragment.setArguments(bundle);

                switchFragment(fragment, true, getString(R.string.never_received_call), false);
            }
            break;
            case R.id.nav_Report:
                switchFragment(new ReportFragment(), true, getResources().getString(R.string.export_calls_report), false);

                break;
            case R.id.nav_setting:
                switchFragment(new SettingsFragment(), true, getResources().getString(R.string.setting), false);

                break;
            default:
                break;
        }
    }

    private void setupStatusBar() {
        Window window = getWindow();
        // The bar-background flag must be set and the translucent flag cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorStatusBar));
    }

    private void retryUpdate() {
    }

    /**
     * Inflates dialog_exit_app into an AlertDialog. Yes dismisses the dialog and ends the process
     * with System.exit(0); No only dismisses it.
     */
    private void showExitDialog() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_app, null);
        builder.setView(view);

        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

        final Button btnNo = view.findViewById(R.id.btnExitNo);
        final Button btnYes = view.findViewById(R.id.btnExitYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing() && !isFinishing())
                    alertDialog.dismiss();

                System.exit(0);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing() && !isFinishing())
                    alertDialog.dismiss();
            }
        });

        try {
            // Skips showing while the activity is finishing, which would throw, and avoids showing
            // the same dialog twice.
            if (!isFinishing() && !alertDialog.isShowing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the back stack holds more than one entry, the top transaction is undone and
     * the last title is dropped. Otherwise the exit dialog is shown.
     */
    private void navigateBack() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
                // The up arrow stays enabled after the pop; the back-stack listener then sets the
                // indicator for the new top screen.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                // The iterator removes an element only at the last index, so exactly one title is
                // dropped. For example, [Home, Report, Settings] becomes [Home, Report], and the
                // toolbar then shows Report.
                if (titles.size() > 0) {
                    Iterator<String> i = titles.iterator();
                    String lastString = titles.get(titles.size() - 1);

                    int counter = 0;
                    while (i.hasNext()) {
                        String data = i.next();

                        if (counter == titles.size() - 1 && data.equals(lastString)) {
                            i.remove();
                        }

                        counter++;
                    }
                }

                // Guards against an empty list, where get(size - 1) would throw.
                if (titles.size() > 0)
                    toolbar.setTitle(titles.get(titles.size() - 1));

                toolbar.setSubtitle("");

            } else {
                showExitDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides wiring the three header icons to open profile pages, this binds toolbar,
     * drawerLayout and navView and creates prefs. onCreate must call it before setupToolbar,
     * initState and any preference access. Each icon checks resolveActivity first and shows a
     * toast when no app can open the link.
     */
    private void setupSocialLinks() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

        prefs = new PrefsHelper(this);

        // Index 0 is the first header view of the navigation drawer, which holds the three icons.
        View headerLayout = navView.getHeaderView(0);
        ImageView ivFacebook = headerLayout.findViewById(R.id.iv_facebook);
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/phonelogapp"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(MainActivity.this, "sorry, we can not process this action", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView ivTwitter = headerLayout.findViewById(R.id.iv_twitter);
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/phonelogapp"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(MainActivity.this, "sorry, we can not process this action", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageView ivLinkdIn = headerLayout.findViewById(R.id.iv_linkedin);
        ivLinkdIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/phonelogapp"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                } else {
                    Toast.makeText(MainActivity.this, "sorry, we can not process this action", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced.
        final Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "Phonelog has downloaded an update", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("INSTALL", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.show();
    }

    private void showUpdateFailedSnackbar() {
        final Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(findViewById(R.id.drawer_layout), "Phonelog downloaded update failed", Snackbar.LENGTH_INDEFINITE);
        // The RETRY action logs the tap and then calls retryUpdate.
        snackbar.setAction("RETRY", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MainActivity", "onClick: failed");
                retryUpdate();
            }
        });
        snackbar.show();
    }

    private void setupToolbar() {
        // Relies on toolbar having been bound in setupSocialLinks. Enabling the home button lets
        // the drawer toggle receive toolbar navigation taps.
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Every call adds the transaction to the back stack and appends screenTitle to titles, one
     * entry per call. The hideDrawerIndicator argument does not affect the transaction; it only chooses
     * the value passed to drawerToggle.setDrawerIndicatorEnabled. isMainMenu is not read.
     */
    public void switchFragment(Fragment fragment, boolean isMainMenu,
                               String screenTitle, boolean hideDrawerIndicator) {
        // If any step throws, for example commit after the state was saved, the exception is
        // logged and the remaining steps are skipped. In that case titles may get no entry for
        // this screen.
        try {
            // update the main content
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is the fragment's simple class name.
            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
            // A null name still adds one entry per call; navigateBack and the back-stack listener
            // count these entries.
            transaction.addToBackStack(null);
            transaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle(screenTitle);
            // close drawer
            drawerLayout.closeDrawer(GravityCompat.START);

            // Appended right away, while the commit itself runs asynchronously, so titles can be
            // ahead of the back stack until the transaction executes.
            titles.add(screenTitle);

            if (hideDrawerIndicator) {
                drawerToggle.setDrawerIndicatorEnabled(false);
            } else {
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the action bar text; titles is untouched, so a later navigateBack shows the
     * title taken from the list.
     */
    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Returning true marks the tapped item as the selected drawer entry.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectNavItem(item.getItemId());

        return true;
    }

    /**
     * Replaces titles with an empty list and reads the langChanged extra from the launching
     * intent. A missing or false extra leaves langChanged false.
     */
    public void initState() {
        titles = new ArrayList<>();

        SharedPreferences mPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        //check if lang was changed
        final Intent intent = getIntent();

        if (intent.hasExtra("langChanged")) {
            if (intent.getBooleanExtra("langChanged", false))
                langChanged = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1736 finishes the activity for any result code.
        if (requestCode == 1736) {
            Log.d("MainActivity", "onActivityResult: REQUEST_CODE_IMMEDIATE_UPDATE " + resultCode);
            finish();
        } else if (requestCode == 1734) {
            Log.d("MainActivity", "onActivityResult: REQUEST_CODE_FLEXIBLE_UPDATE " + resultCode);
            // On RESULT_CANCELED the cancel flag and upcomingVersion are persisted
            // and read back at the end of onCreate.
            if (resultCode == RESULT_CANCELED) {
                updateCancelled = true;
                prefs.putBoolean("update_cancel", true);
                prefs.putInt("upcomming_version", upcomingVersion);
            }
        }
    }

    /**
     * Order matters. An open drawer is closed first and the toolbar menu cleared. Then the
     * early-return check runs, and only after that is the top fragment handled. For example, with
     * Report on top, isListFragment is true and it is neither Home nor Contact, so a new Home
     * entry is pushed instead of popping, and drawer item 0 is checked.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            toolbar.getMenu().clear();
            return;
        }

        // When this call returns true, back handling stops here, before any fragment is looked at.
        if (g.a.a.c_2.a(this)) {
            return;
        }

        Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (isListFragment(topFragment)) {
            // On Home, the fragment handles back itself when it can; otherwise the exit dialog
            // appears, so back from Home never pops the stack.
            if (topFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) topFragment;
                if (homeFragment.canHandleBack()) {
                    homeFragment.handleBack();
                } else {
                    showExitDialog();
                }
            } else if (topFragment instanceof ContactFragment) {
                ContactFragment contactFragment = (ContactFragment) topFragment;
                if (contactFragment.canHandleBack()) {
                    contactFragment.handleBack();
                } else {
                    switchFragment(new HomeFragment(), true, getString(R.string.home), false);
                    navView.getMenu().getItem(0).setChecked(true);
                }
            } else {
                switchFragment(new HomeFragment(), true, getString(R.string.home), false);
                navView.getMenu().getItem(0).setChecked(true);
            }
        } else {
            // Screens outside the top-level set, including a null top fragment, pop one entry or
            // show the exit dialog.
            navigateBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The TelecomManager obtained here is not read afterwards in this method.
        TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);

        MainActivity.appContext = this;
        AppUtils.initialize(this);

        setupSocialLinks();

        prefs.setIntroShown("1");

        wasPaused = false;

        // Must come before any switchFragment call, since switchFragment appends to the list
        // created here.
        initState();

        setupToolbar();

        setupStatusBar();

        // The toggle subclass hides the keyboard on open and sets the never-attended item's badge
        // from the NEVER_ATTENDED_CALLS_SHOW preference. It shows ic_new when the preference is
        // true and clears the image with resource 0 otherwise.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View view) {
                hideKeyboard(MainActivity.this);
                // Casts the menu item's action view to ImageView, so the drawer menu must declare
                // an ImageView action view for nav_never_attend.
                ImageView imageView = (ImageView) navView.getMenu().findItem(R.id.nav_never_attend).getActionView();
                boolean newCalls = prefs.getBoolean("NEVER_ATTENDED_CALLS_SHOW");

                if (newCalls) {
                    imageView.setImageResource(R.drawable.ic_new);
                } else {
                    imageView.setImageResource(0);
                }

                super.onDrawerOpened(view);
            }


            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // set the drawerToggle to the drawerLayout
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the indicator to the drawer's current open or closed state.
        drawerToggle.syncState();
        // set the item select listener to the drawer menu
        navView.setNavigationItemSelectedListener(this);

        // Saves the toggle's default toolbar click listener so the single-entry branch below can
        // restore drawer opening after navigateBack has replaced it.
        final View.OnClickListener homeNavigationListener = drawerToggle.getToolbarNavigationClickListener();

        // Fires after every back-stack change, including the push made by the first-screen
        // switchFragment below.
        getSupportFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Reads the fragment that is now shown, after the pop or push has been applied.
                Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                isListScreen = isListFragment(topFragment);

                hideKeyboard(MainActivity.this);

                // The static CompareFragment.refresh runs each time a comparison screen becomes
                // the top fragment again.
                if (isCompareFragment(topFragment)) {
                    CompareFragment.refresh(getBaseContext());
                }

                // With more than one entry, the navigation click calls navigateBack. Top-level
                // screens still pass true to drawerToggle.setDrawerIndicatorEnabled.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    if (isListScreen)
                        drawerToggle.setDrawerIndicatorEnabled(true);
                    else
                        drawerToggle.setDrawerIndicatorEnabled(false);

                    drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            navigateBack();
                        }
                    });
                } else {
                    // With one entry or none, the indicator is forced on, the default drawer
                    // listener is restored and the toolbar menu is cleared.
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    drawerToggle.setToolbarNavigationClickListener(homeNavigationListener);
                    toolbar.getMenu().clear();
                }
            }
        });

        // The menu indices 9, 1 and 0 depend on the drawer menu's item order; if that order
        // changes, these must be updated too.
        if (langChanged) {
            switchFragment(new SettingsFragment(), true, getResources().getString(R.string.setting), false);

            navView.getMenu().getItem(9).setChecked(true);
        } else if (prefs.getInt("default_screen") == 1002) {
            // The default screen stored by SetDefaultScreenActivity: 1002 Dashboard, else Home.
            switchFragment(new DashboardFragment(), true, getString(R.string.dashboard_menu), false);

            navView.getMenu().getItem(1).setChecked(true);
        } else {
            switchFragment(new HomeFragment(), true, getResources().getString(R.string.home), false);

            navView.getMenu().getItem(0).setChecked(true);
        }


        // CHECK INSTALL VERSION
        if (prefs.getInt("App_Version") == 0) {
            prefs.putInt("App_Version", 26);
        }else if(prefs.getInt("App_Version") < 26) {
            if (prefs.getInt("App_Version") <= 19) {
                // Runs CorruptCallReadService once, no earlier than 1000 ms and at most 2000 ms
                // after scheduling, whether or not the device is charging.
                JobInfo MyJobInfo = new JobInfo.Builder(202, new ComponentName(getApplicationContext(), CorruptCallReadService.class))
                        .setRequiresCharging(false).setMinimumLatency(1000).setOverrideDeadline(2000).build();
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.schedule(MyJobInfo);
                }
            }

            prefs.putInt("App_Version", 26);
            prefs.putBoolean("Rate_Display", true);
        }

        // Counts creations while Rate_Display is true and shows ConfirmDialog on every tenth. For
        // example, a stored 8 becomes 9; on the next creation the counter reaches 10, is stored as
        // 0 and the dialog shows.
        if(prefs.getBoolean("Rate_Display")) {
            int counter = prefs.getInt("Rating_view_display_interval") + 1;
            if(counter < 10){
                prefs.putInt("Rating_view_display_interval", counter);
            }else{
                prefs.putInt("Rating_view_display_interval", 0);
                ConfirmDialog.show(MainActivity.this);
            }
        }

        // Restores the update-cancel state that onActivityResult wrote on a cancelled request
        // 1734.
        try {
            updateCancelled = prefs.getBoolean("update_cancel");
            upcomingVersion = prefs.getInt("upcomming_version");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read in onResume so the corrupt-call redirect happens only when the activity comes back
        // from a pause.
        wasPaused = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 133 || requestCode == 140) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment instanceof CallHistoryFragment) {
                topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 226 || requestCode == 1231 || requestCode == 1232) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment instanceof SettingsFragment) {
                topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 1290 || requestCode == 3290
                || requestCode == 129 || requestCode == 130) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment instanceof ReportFragment) {
                topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 12340 || requestCode == 12345) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment instanceof MostFrequentCallsFragment) {
                topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if (requestCode == 1230) {
            Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (topFragment instanceof PermissionRequestFragment) {
                topFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception thrown while building or starting the check is logged, and the date and
        // corrupt-call checks below still run.
        try {
            // The permission check runs on every resume. Any denied permission, or a rationale
            // request with at least one entry, goes to CallUtils.showPermissionDialog.
            Dexter.withActivity(this).withPermissions(
                    android.Manifest.permission.READ_CALL_LOG,
                    android.Manifest.permission.WRITE_CALL_LOG,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.CALL_PHONE
            ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    Log.d("MainActivity", "onPermissionsChecked >> report.getGrantedPermissionResponses() : " + report.getGrantedPermissionResponses());
                    Log.d("MainActivity", "onPermissionsChecked >> report.getDeniedPermissionResponses() : " + report.getDeniedPermissionResponses());

                    if (report.getDeniedPermissionResponses().size() > 0) {
                        CallUtils.showPermissionDialog(MainActivity.this);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Does not call token.continuePermissionRequest, so the rationale case ends
                    // with the app's dialog.
                    if (permissions.size() > 0) {
                        CallUtils.showPermissionDialog(MainActivity.this);
                    }
                }
            }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // A stored "null" or a stored time that formats to a different day than today sets the
            // day-changed flag and stores the current millis. For example, yesterday's millis
            // formats to yesterday's date, does not match today, and triggers the update.
            if (prefs.getLastDate().equals("null") || !DateFormatter.formatMillis(Long.parseLong(prefs.getLastDate()), "yyy-MM-dd").equals(DateFormatter.getToday("yyy-MM-dd"))) {
                AppConstants.dayChanged = true;
                prefs.setLastDate(String.valueOf(DateFormatter.getCurrentMillis()));
            }

            // Queried on every resume, but acted on only when wasPaused is true.
            int count = CallLogRepository.getInstance(this).getCorruptCallCount();

            if (wasPaused && count > 0) {
                wasPaused = false;
                // Finishing this activity means back from the corrupt-call screen does not return
                // to it.
                startActivity(new Intent(this, CorrutCallHistory.class));
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
