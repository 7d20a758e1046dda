/*
 * Runs as a started Android service that copies the device call log from CallLogRepository into
 * RnCallLogStore, or repairs entries returned by getCallLogsToFix, on a single background worker
 * while a notification is shown. onStartCommand picks the job from the integer stored under
 * MIGRATION_STATUS: 1 starts runMigration, and 4 together with the TRANSFER_CORRUPT_DATA extra
 * starts transferCorruptData. Both jobs pass entries through assignSimToCallLog and
 * applySimDetails to match a SIM, then build a status note and flag that list a missing SIM
 * number, call type or duration. runMigration moves the status to 2 and then 3, and
 * verifyMigrationStatus moves it to 4, while several failure paths put it back to 1 and call
 * StringUtils.resetMigrationState. Each job ends with a broadcast and a stopSelf posted through
 * mainHandler to the main thread.
 */
package com.rallevo.callyzerpro.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rallevo.callyzerpro.Exception.CustomException;
import com.rallevo.callyzerpro.Exception.ErrorReporter;
import com.rallevo.callyzerpro.R;
import com.rallevo.callyzerpro.activity.SplashActivity;

import app.core.common.database.CallLogRepository;
import app.core.common.database.RnCallLogStore;
import app.core.common.utils.MigrationNotifier;
import app.core.common.utils.AppPreferences;
import app.core.common.utils.StringUtils;
import app.core.common.utils.AppFlags;
import app.core.common.model.CallLogEntry;
import app.core.common.model.SimInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description – Migrates call logs into the RN call log store and fixes corrupt call log entries
 * in the background.
 **/

public class MigrationService extends Service {

    private static final String TAG = "MigrationService";
    /**
     * Preference key for the integer that drives this service: onStartCommand acts only on 1 or 4,
     * runMigration writes 2 when it starts and 3 after copying, verifyMigrationStatus writes 4,
     * and several failure paths write 1 again so that a later start retries.
     */
    private static final String MIGRATION_STATUS = "migration_status";
    /**
     * Written as 2 together with status 4 each time verifyMigrationStatus, or its catch block,
     * closes a migration.
     */
    private static final String DB_UPDATE = "db_update";
    /**
     * Boolean extra on the start intent; with status 4 it must be true for the repair job to run,
     * and transferCorruptData reports its value together with the int extra named count.
     */
    private static final String TRANSFER_CORRUPT_DATA = "transferCorruptData";
    private static final String MIGRATION_NOTIFICATION_CHANNEL_ID = "migration_notification";
    /**
     * Notification id passed to startForeground by both jobs, so the migration and repair
     * notifications replace each other.
     */
    private static final int MIGRATION_SERVICE_ID = 404;
    /**
     * Chooses between a single fetch and pagination in runMigration, and is the amount the page
     * offset grows by; getCallLogsPage itself receives only the offset.
     */
    private static final int FETCH_LIMIT = 5000;
    /**
     * Broadcast action sent by finishMigration when a migration ends, with the boolean extra
     * isError set to true only on error paths.
     */
    private static final String MIGRATION_DONE = "com.callyzer.migration_done";
    /**
     * Broadcast action sent instead of MIGRATION_DONE when the SIM list is empty or null, or when
     * any SIM lacks a number or a subscription id.
     */
    private static final String SIM_VERIFY = "com.callyzer.sim.verify";
    /**
     * Action of the broadcast that ends the repair job; it carries no extras.
     */
    private static final String CORRUPT_DATA_MIGRATION_DONE = "com.callyzer.corrupt.data";
    /**
     * Labels joined with " / " into an entry's status note by prepareCallLogs and syncSimData;
     * mapCallLogBatch uses CALL_TYPE and DURATION but writes its SIM label inline.
     */
    private static final String SIM_NUMBER = "SIM number";
    private static final String CALL_TYPE = "Call Type";
    private static final String DURATION = "Duration";

    /**
     * Created on the main looper in onStartCommand before any worker starts, so the worker can
     * post stopSelf back to the main thread; it stays null when no job is started.
     */
    private Handler mainHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on the main thread; the same instance is handed to runMigration, which passes it on
        // to verifyMigrationStatus.
        AppPreferences pref = AppPreferences.getInstance(MigrationService.this);
        // Only status 1 starts a migration; once the worker begins, runMigration writes 2, so
        // later start requests fall through to the else branch and only log unless the status has
        // reached 4.
        if (pref.getInt(MIGRATION_STATUS) == 1) {
            mainHandler = new Handler(Looper.getMainLooper());
            // Notification channels exist only from API 26, so newer versions build a channel and
            // move the service to the foreground with startForeground, while older ones post an
            // ordinary notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    CharSequence name = getString(R.string.app_name);
                    NotificationChannel mChannel = null;
                    // Creating a channel whose id already exists updates that channel rather than
                    // adding a second one, so repeated starts reuse
                    // MIGRATION_NOTIFICATION_CHANNEL_ID.
                    mChannel = new NotificationChannel(MIGRATION_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mChannel.setSound(soundUri, audioAttributes);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    NotificationManager mManager = getSystemService(NotificationManager.class);
                    mManager.createNotificationChannel(mChannel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MIGRATION_NOTIFICATION_CHANNEL_ID);
                    builder.setContentTitle("Enhancing the app experience");
                    builder.setContentText("Please wait until process is finished...");
                    builder.setSmallIcon(R.mipmap.ic_notification);
                    // An ongoing notification cannot be swiped away by the user while the job
                    // runs.
                    builder.setOngoing(true);
                    builder.setCategory(NotificationCompat.CATEGORY_REMINDER);
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    startForeground(MIGRATION_SERVICE_ID, builder.build());
                } catch (Exception e) {
                    // Errors while building or posting the notification are printed, and the
                    // CustomException is caught locally, so the worker below still starts.
                    e.printStackTrace();
                    try {
                        throw new CustomException(e);
                    } catch (Exception ignored) {
                    }
                }

            } else {
                // Below API 26 the notification comes from MigrationNotifier, and startForeground
                // is not called.
                MigrationNotifier migrationNotifier = new MigrationNotifier(getApplicationContext());
                migrationNotifier.showNotification("Enhancing the app experience", "Please wait until process is finished...");
                Log.d(TAG, "onStartCommand: notification is showing..");
            }
            // A new single-thread executor per start keeps the database work off the main thread;
            // shutdown right after execute still lets the queued task finish, then the thread ends
            // because no further tasks are accepted.
            ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                runMigration(pref);
            });
            service.shutdown();
        }else {
            // Status 4 is the value verifyMigrationStatus leaves after a migration; the repair job
            // runs only when the caller also sets TRANSFER_CORRUPT_DATA to true.
            if (pref.getInt(MIGRATION_STATUS) == 4){
                if (intent.getBooleanExtra(TRANSFER_CORRUPT_DATA, false)){
                    // showing notification
                    mainHandler = new Handler(Looper.getMainLooper());

                    // Same channel, text and notification id as the migration path above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            CharSequence name = getString(R.string.app_name);
                            NotificationChannel mChannel = null;
                            mChannel = new NotificationChannel(MIGRATION_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                    .build();
                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            mChannel.setSound(soundUri, audioAttributes);
                            mChannel.enableLights(true);
                            mChannel.enableVibration(true);
                            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                            NotificationManager mManager = getSystemService(NotificationManager.class);
                            mManager.createNotificationChannel(mChannel);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MIGRATION_NOTIFICATION_CHANNEL_ID);
                            builder.setContentTitle("Enhancing the app experience");
                            builder.setContentText("Please wait until process is finished...");
                            builder.setSmallIcon(R.mipmap.ic_notification);
                            builder.setOngoing(true);
                            builder.setCategory(NotificationCompat.CATEGORY_REMINDER);
                            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            startForeground(MIGRATION_SERVICE_ID, builder.build());
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                throw new CustomException(e);
                            } catch (Exception ignored) {
                            }
                        }

                    } else {
                        MigrationNotifier migrationNotifier = new MigrationNotifier(getApplicationContext());
                        migrationNotifier.showNotification("Enhancing the app experience", "Please wait until process is finished...");
                        Log.d(TAG, "onStartCommand: notification is showing..");
                    }

                    // Runs the repair on its own worker thread; transferCorruptData posts stopSelf
                    // when it is done.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.execute(() -> {
                        transferCorruptData(intent);
                    });
                    service.shutdown();
                }
            }else {
                // Reached for any status other than 1 and 4, such as 2 while a worker is copying.
                Log.d(TAG, "transferDataToRnTable: migration may running or finished..");
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after its process is
        // killed, so the stored status alone decides what the next explicit start does.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Runs on the worker thread. Its branches end by calling finishMigration, directly or through
     * verifyMigrationStatus, which broadcasts a result and posts stopSelf.
     */
    private void runMigration(AppPreferences pref) {
        // offset changes only in the paginated loop, and completeCallLog counts only rows produced
        // by that loop.
        int offset = 0;
        int completeCallLog = 0;
        // The repository is the source of call logs and SIMs; the store is the destination.
        CallLogRepository logRepository = CallLogRepository.getInstance(MigrationService.this, false);
        Log.d(TAG, "transferDataToRnTable: service is started...");
        // Status 2 is written first, so a start request arriving while this runs no longer sees 1.
        AppPreferences.getInstance(MigrationService.this).putInt(MIGRATION_STATUS, 2);
        RnCallLogStore store = RnCallLogStore.getInstance(getApplicationContext());
        try {
            List<SimInfo> simInfoList = logRepository.getSimList();
            // Every SIM must have a number and a non-negative subscription id before any copying;
            // a single incomplete SIM, or an empty or null list, ends the job with SIM_VERIFY and
            // leaves the status at 2.
            if (simInfoList != null && simInfoList.size() > 0) {
                for (SimInfo info : simInfoList) {
                    if (info == null || StringUtils.isEmpty(info.getNumber()) || info.getSubscriptionId() < 0) {
                        Log.d(TAG, "transferDataToRnTable: sim number not found for sim:=" + info);
                        finishMigration(true, false);
                        return;
                    }
                }
            } else {
                finishMigration(true, false);
                return;
            }

            // sync sim data with rn listing
            syncSimData(logRepository, getApplicationContext());

            // syncSimData above has already saved the SIMs and inserted the getCallLogsToFix
            // entries into the store; its failures only reset migration state and do not stop this
            // method.
            int totalLogs = logRepository.getTotalCallLogCount();
            // Crashlytics log lines are attached to the next crash or non-fatal report rather than
            // sent on their own.
            FirebaseCrashlytics.getInstance().log("total CallLog count for migration is:=" + totalLogs);
            // The repository count picks the path: equal to the Splash list size reuses that list,
            // above FETCH_LIMIT uses pages, otherwise one fetch; zero is handled in the final
            // else.
            if (totalLogs > 0) {
                // call logs already loaded by the splash activity
                if (SplashActivity.callLogList != null && SplashActivity.callLogList.size() == totalLogs) {
                    try {
                        Log.d(TAG, "migrate from Activity list,totalLogs:=" + totalLogs + "\t list size:=" + SplashActivity.callLogList.size());
                        // Each ErrorReporter here and below is created and discarded at once, so
                        // any reporting it does happens in its constructor.
                        new ErrorReporter(getApplicationContext(), "migrate from Activity list,totalLogs:=" + totalLogs + "\t list size:=" + SplashActivity.callLogList.size());
                        FirebaseCrashlytics.getInstance().log("migrate from splashActivity list,totalLogs:=" + totalLogs + "\t list size:=" + SplashActivity.callLogList.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The SplashActivity list is reused only when its size equals the repository
                    // count; for example 3200 entries with a count of 3200 are reused, while 3199
                    // entries fall through to fetching from the repository.
                    ArrayList<CallLogEntry> completeList = new ArrayList<>();
                    mapCallLogBatch(SplashActivity.callLogList, simInfoList, completeList, offset);
                    // mapCallLogBatch leaves out entries that throw, so completeList can be
                    // shorter than the source list; the logged sizes show the gap.
                    store.insertCallLogs(completeList);
                    Log.d(TAG, "transferDataToRnTable: operation is done");
                    Log.d(TAG, "transferDataToRnTable: size is different,complete logs:=" + completeList.size() + "\t logs size:=" + SplashActivity.callLogList.size());
                    try {
                        new ErrorReporter(getApplicationContext(), "transferDataToRnTable: size is different,complete logs:=" + completeList.size() + "\t logs size:=" + SplashActivity.callLogList.size());
                    } catch (Exception e) {

                    }
                } else {
                    // For example, 5000 logs take the single-fetch branch and 5001 logs take the
                    // paginated one.
                    if (totalLogs > FETCH_LIMIT) {
                        // Users having too large call log record (Pagination migration process)
                        try {
                            Log.d(TAG, "onStartCommand: migrate using pagination,totalLogs:=" + totalLogs);
                            new ErrorReporter(getApplicationContext(), "migrate using pagination,totalLogs:=" + totalLogs);
                            FirebaseCrashlytics.getInstance().log("migrate using pagination,totalLogs:=" + totalLogs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean isFirstTime = true;
                        // The offset passed to getCallLogsPage grows by FETCH_LIMIT
                        // only from the second pass on. With 12000 logs the offsets are 0, 5000
                        // and 10000, and the loop ends once the next offset is no longer below
                        // totalLogs. An empty page is reported but does not end the loop.
                        do {
                            if (!isFirstTime) {
                                offset += FETCH_LIMIT;
                            } else {
                                isFirstTime = false;
                            }
                            // Each page gets its own completeList and is inserted before the next
                            // page is fetched.
                            ArrayList<CallLogEntry> callLogS = logRepository.getCallLogsPage(offset);
                            if (callLogS != null && callLogS.size() > 0) {
                                ArrayList<CallLogEntry> completeList = new ArrayList<>();
                                mapCallLogBatch(callLogS, simInfoList, completeList, offset);
                                //copy item to local db using RN
                                store.insertCallLogs(completeList);
                                // completeCallLog sums the rows actually inserted across pages,
                                // for the report after the loop.
                                completeCallLog += completeList.size();
                            } else {
                                new ErrorReporter(getApplicationContext(), "callLog list is empty or null for offset:=" + offset + "\t totalCallLogs size is:=" + totalLogs + "\t competeCallLog size:=" + completeCallLog);
                            }

                        } while (totalLogs > offset + FETCH_LIMIT);
                        Log.d(TAG, "transferDataToRnTable: operation is done");
                        Log.d(TAG, "transferDataToRnTable: size is different,complete logs:=" + completeCallLog + "\t logs size:=" + totalLogs);
                        try {
                            new ErrorReporter(getApplicationContext(), "transferDataToRnTable: size is different,complete logs:=" + completeCallLog + "\t logs size:=" + totalLogs);
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            Log.d(TAG, "onStartCommand: total callLog is less than 5000,size is:=" + totalLogs);
                            new ErrorReporter(getApplicationContext(), "total callLog is less than 5000,size is:=" + totalLogs);
                            FirebaseCrashlytics.getInstance().log("total callLog is less than 5000,size is:=" + totalLogs);
                        } catch (Exception ignored) {

                        }
                        // callLog count is not more than 5000, so it is fetched at once
                        ArrayList<CallLogEntry> callLogs = logRepository.getCallLogsPage(offset);
                        // A non-empty result is mapped and inserted; an empty or null result with
                        // a positive count ends as an error only for fresh installs or users
                        // without a backup, otherwise the method goes on to the SIM check and
                        // verification.
                        if (callLogs != null && callLogs.size() > 0) {
                            ArrayList<CallLogEntry> completeList = new ArrayList<>();
                            mapCallLogBatch(callLogs, simInfoList, completeList, offset);
                            store.insertCallLogs(completeList);
                            Log.d(TAG, "transferDataToRnTable: operation is done");
                            Log.d(TAG, "transferDataToRnTable: size is different,complete logs:=" + completeList.size() + "\t logs size:=" + callLogs.size());
                            try {
                                new ErrorReporter(getApplicationContext(), "transferDataToRnTable: size is different,complete logs:=" + completeList.size());
                            } catch (Exception e) {

                            }
                        } else {
                            Log.d(TAG, "onStartCommand: callLog list is empty or null for offset:=" + offset + "\t totalCallLogs size is:=" + totalLogs);
                            // check for fresh install user case.
                            if (SplashActivity.isWithoutBackup || AppFlags.isFreshInstall) {
                                // Status goes back to 1 so that the next start retries, and the
                                // result is broadcast as an error.
                                AppPreferences.getInstance(MigrationService.this)
                                        .putInt(MIGRATION_STATUS, 1);
                                new ErrorReporter(getApplicationContext(),
                                        "callLog list is empty or null for offset:=0\t totalCallLogs size is:=" +
                                                totalLogs + "\t and user come without backup");
                                finishMigration(false, true);
                                return;
                            }
                        }
                    }
                }
                // Reached after any copying path; checkSimNotFoundIssue only reports, and status 3
                // must be written first because verifyMigrationStatus does nothing unless it reads
                // 3.
                checkSimNotFoundIssue(store, simInfoList);
                AppPreferences.getInstance(MigrationService.this).putInt(MIGRATION_STATUS, 3);
                verifyMigrationStatus(logRepository, store, pref);
            } else {
                // some case like fresh install and user come without making any call.
                if (!SplashActivity.isFromActivity) {
                    // With a zero count, a non-empty Splash list means the two sources disagree,
                    // so the status returns to 1 for a retry and an error result is broadcast.
                    if (SplashActivity.callLogList != null && SplashActivity.callLogList.size() > 0) {
                        Log.d(TAG, "onStartCommand: something went wrong");
                        try {
                            new ErrorReporter(getApplicationContext(), "the list object from activity has records,the size of list is:=" + SplashActivity.callLogList.size());
                        } catch (Exception ignored) {
                        }
                        AppPreferences.getInstance(MigrationService.this).putInt(MIGRATION_STATUS, 1);
                        finishMigration(false, true);
                        return;
                    }
                    try {
                        // Both outcomes below broadcast an error and leave the status at 2; they
                        // differ only in the reported text.
                        if (SplashActivity.isWithoutBackup) {
                            new ErrorReporter(getApplicationContext(), "no callLog records found in migration service >>> user is come without backup");
                            finishMigration(false, true);
                            return;
                        }
                        new ErrorReporter(getApplicationContext(), "no callLog records found in migration service >>> can't know where is error");
                        finishMigration(false, true);
                        return;
                    } catch (Exception ex) {

                    }
                } else {
                    // total logs is zero and from activity flag is true ,so it's like there is no record for migration
                    try {
                        new ErrorReporter(getApplicationContext(), "total logs is zero and from activity flag is true ,so it's like there is no record for migration");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // With the activity flag set, an empty source is accepted: status 3 lets
                    // verifyMigrationStatus see a zero count, write 4 and broadcast MIGRATION_DONE
                    // without error.
                    AppPreferences.getInstance(MigrationService.this).putInt(MIGRATION_STATUS, 3);
                    verifyMigrationStatus(logRepository, store, pref);
                }
                // Reached after the activity-flag branch; the other branches return once their
                // reporting succeeds.
                Log.d(TAG, "onStartCommand: callLog size is zero");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "transferDataToRnTable: exception caught:= " + e.getMessage());
            // An exception outside the inner catches lands here: status goes back to 1, the error
            // result is broadcast, stopSelf is posted before resetMigrationState runs, and the
            // shared Splash list is emptied so a later run does not reuse it.
            AppPreferences.getInstance(MigrationService.this).putInt(MIGRATION_STATUS, 1);
            new ErrorReporter(getApplicationContext(), e);
            finishMigration(false, true);
            StringUtils.resetMigrationState(getApplicationContext());
            try {
                if (SplashActivity.callLogList != null && SplashActivity.callLogList.size() > 0) {
                    SplashActivity.callLogList.clear();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new ErrorReporter(getApplicationContext(), ex);
            }

        }
    }

    /**
     * Reports, on API 29 and later only, whether the store's SIM mapping check passes for the
     * given SIM list; errors are reported and dropped, and the caller continues either way.
     */
    private void checkSimNotFoundIssue(RnCallLogStore store, List<SimInfo> simInfoList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int count = store.getRnCallLogCount();
            if (count > 0) {
                Log.d(TAG, "checkForSIMNotFoundIssue: callLogFound:=" + count);

                try {
                    // A separate store made with the constructor runs the check and is closed
                    // afterwards, instead of the store passed in.
                    RnCallLogStore mappingCheckStore = new RnCallLogStore(getApplicationContext());
                    boolean isVerified = mappingCheckStore.isSimMappingDone(simInfoList);
                    if (!isVerified) {
                        try {
                            new ErrorReporter(getApplicationContext(), "The SIM mapping operation is not done ,count is:-" + count);
                        } catch (Exception ignored) {
                        }
                    }
                    mappingCheckStore.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        new ErrorReporter(getApplicationContext(), e);
                        throw new CustomException(e);
                    } catch (Exception ignored) {
                    }
                }

            } else {
                try {
                    // A store with no rows is reported as not showing the SIM issue.
                    new ErrorReporter(getApplicationContext(), "SIM not found issue not getting occur for this user");
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * clearCorruptCalls is called only when prepareCallLogs succeeds.
     * CORRUPT_DATA_MIGRATION_DONE is broadcast either way, so receivers cannot tell the outcome
     * from it.
     */
    private void transferCorruptData(Intent corruptIntent) {
        // Runs on the worker thread started in onStartCommand; the flag passed to getInstance here
        // differs from the one runMigration uses.
        CallLogRepository repository = CallLogRepository.getInstance(getApplicationContext(), true);
        boolean isCompleted = prepareCallLogs(repository, getApplicationContext());
        if (isCompleted) {
            repository.clearCorruptCalls();
        } else {
            try {
                // On failure the migration state is reset here as well as inside prepareCallLogs.
                new ErrorReporter(getApplicationContext(), "the corrupt callLog migrate process is not complete");
                StringUtils.resetMigrationState(getApplicationContext());
            } catch (Exception ignored) {
            }
        }
        try {
            // corruptIntent is the start intent; the count extra reads -1 when the sender did not
            // include it.
            new ErrorReporter(getApplicationContext(), "transferCorruptData val from intent:- " + corruptIntent.getBooleanExtra(TRANSFER_CORRUPT_DATA, false));
            new ErrorReporter(getApplicationContext(), "size is:= " + corruptIntent.getIntExtra("count", -1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(CORRUPT_DATA_MIGRATION_DONE));
        try {
            // stopSelf is posted to the main thread through mainHandler, which onStartCommand set
            // before starting this worker.
            mainHandler.post(this::stopSelf);
            Log.d(TAG, "onStartCommand: service is stopped");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when nothing failed, including when getCallLogsToFix returns null and there is
     * nothing to save. Each entry gets a SIM, then a note and a flag, and all entries are written
     * back with one saveCallLogs call, so an exception in the loop skips the save for the whole
     * list.
     */
    private boolean prepareCallLogs(CallLogRepository repository, Context context) {
        boolean isFailed = false;
        try {
            // A null repository is replaced with one of the same kind the caller passes.
            if (repository == null) {
                repository = CallLogRepository.getInstance(context, true);
            }
            final ArrayList<CallLogEntry> callLogs = repository.getCallLogsToFix();

            if (callLogs != null) {
                try {
                    // SIMs are fetched once per call and shared by all entries.
                    final List<SimInfo> simInfos = repository.getSimList();
                    for (CallLogEntry callLogEntry : callLogs) {
                        assignSimToCallLog(simInfos, callLogEntry);
                        StringBuilder corruptStatus = new StringBuilder();
                        // preparing issues for sim number
                        if (StringUtils.isEmpty(callLogEntry.getSimNumber()) || callLogEntry.getSimNumber().equalsIgnoreCase("-1")) {
                            corruptStatus.append(SIM_NUMBER).append(" / ");
                        }

                        // check for call type
                        if (StringUtils.isEmpty(callLogEntry.getCallType()) || StringUtils.getCallTypeCode(callLogEntry.getCallType()) == -1) {
                            corruptStatus.append(CALL_TYPE).append(" / ");
                            callLogEntry.setCallType("-1");

                        }

                        // check for call duration
                        if (StringUtils.isEmpty(callLogEntry.getDuration()) || callLogEntry.getDuration().equalsIgnoreCase("-1")) {
                            corruptStatus.append(DURATION).append(" / ");
                        }

                        // For an entry with no SIM number and a duration of "-1", the builder
                        // holds "SIM number / Duration / "; deleting the last slash and trimming
                        // gives the note "SIM number / Duration" and flag 0, while an entry with
                        // no issue gets an empty note and flag 1.
                        if (corruptStatus.toString().trim().length() > 0) {
                            corruptStatus.deleteCharAt(corruptStatus.lastIndexOf("/"));
                            callLogEntry.setStatusNote(corruptStatus.toString().trim());
                        } else {
                            callLogEntry.setStatusNote("");
                        }
                        callLogEntry.setStatusFlag(corruptStatus.length() > 0 ? 0 : 1);

                    }
                    // Rewritten entries go back to the repository, not to RnCallLogStore.
                    repository.saveCallLogs(callLogs);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter(context, e);
                    isFailed = true;
                }

            }
            // The reset happens only when the inner block failed; a null list from
            // getCallLogsToFix does not count as a failure.
            if (isFailed) {
                StringUtils.resetMigrationState(context);
            }
        } catch (Exception e) {
            // Failures outside the inner block, such as in getInstance or getCallLogsToFix, also
            // return false after a reset.
            e.printStackTrace();
            isFailed = true;
            try {
                new ErrorReporter(getApplicationContext(), e);
                StringUtils.resetMigrationState(context);
            } catch (Exception ignored) {

            }
        }

        return !isFailed;
    }

    /**
     * Maps one batch into completeList in place: each entry gets a SIM, a note and a flag, and in
     * addition an empty or "-1" duration becomes "-1" and a null phone account id becomes an empty
     * string. An entry that throws is reported with the batch sizes and offset, left out of
     * completeList, and the loop moves on to the next entry.
     */
    private void mapCallLogBatch(ArrayList<CallLogEntry> callLogS, List<SimInfo> simInfoList, ArrayList<CallLogEntry> completeList, int offset) {
        for (CallLogEntry callLog : callLogS) {
            try {
                assignSimToCallLog(simInfoList, callLog);
                StringBuilder corruptStatus = new StringBuilder();
                if (StringUtils.isEmpty(callLog.getSimNumber()) || callLog.getSimNumber().equalsIgnoreCase("-1")) {
                    // The label here is the literal "Sim number", so notes from this path read
                    // differently in case from the "SIM number" that prepareCallLogs and
                    // syncSimData write.
                    corruptStatus.append("Sim number").append(" / ");
                }

                // check for call type
                if (StringUtils.isEmpty(callLog.getCallType()) || StringUtils.getCallTypeCode(callLog.getCallType()) == -1) {
                    corruptStatus.append(CALL_TYPE).append(" / ");
                    callLog.setCallType("-1");

                }

                // check for call duration
                if (StringUtils.isEmpty(callLog.getDuration()) || callLog.getDuration().equalsIgnoreCase("-1")) {
                    corruptStatus.append(DURATION).append(" / ");
                    callLog.setDuration("-1");
                }

                if (corruptStatus.toString().trim().length() > 0) {
                    corruptStatus.deleteCharAt(corruptStatus.lastIndexOf("/"));
                    callLog.setStatusNote(corruptStatus.toString().trim());
                } else {
                    callLog.setStatusNote("");
                }
                callLog.setStatusFlag(corruptStatus.length() > 0 ? 0 : 1);
                if (callLog.getPhoneAccountId() == null) {
                    callLog.setPhoneAccountId("");
                }
                // Only entries that got through every step are added; offset is used only in the
                // error reports below.
                completeList.add(callLog);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("Exception caught on parsing Object,logs Size:=" + callLogS.size()
                        + " exception log id:=" + (callLog == null ? "null" : callLog.getId())
                        + " complete calls size:=" + completeList.size() + " simLis size:=" + simInfoList.size()
                        + "\t offset Size:=" + offset);
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
                new ErrorReporter(getApplicationContext(), e);
                new ErrorReporter(getApplicationContext(), "Exception caught on parsing Object,logs Size:=" + callLogS.size()
                        + " exception log id:=" + (callLog == null ? "null" : callLog.getId())
                        + " complete calls size:=" + completeList.size() + " simList size:=" + simInfoList.size()
                        + "\t offset Size:=" + offset);
            }
        }
    }

    /**
     * Turns the outcome into one broadcast: error gives MIGRATION_DONE with isError true,
     * otherwise validateSim gives SIM_VERIFY, otherwise a plain MIGRATION_DONE. For example
     * finishMigration(true, false) sends SIM_VERIFY, while finishMigration(true, true) still sends
     * the error broadcast because error is checked first.
     */
    private void finishMigration(boolean validateSim, boolean error) {
        // broadcast for finish migration process
        if (error) {
            Intent intent = new Intent(MIGRATION_DONE);
            intent.putExtra("isError", true);
            sendBroadcast(intent);
        } else {
            if (validateSim) {
                sendBroadcast(new Intent(SIM_VERIFY));
            } else {
                sendBroadcast(new Intent(MIGRATION_DONE));
            }
        }
        // stopSelf is posted so that it runs on the main thread instead of the worker.
        try {
            mainHandler.post(this::stopSelf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the SIM fields of one entry in place. It first matches the entry's log number against
     * each usable SIM number with PhoneNumberUtils.compare; with an empty log number it matches
     * the phone account id against each SIM's phone account id or subscription id as text, and the
     * first match wins. With both empty, the raw SIM number is copied with "-1" placeholders.
     * Exceptions are reported and dropped, so the entry keeps whatever state it reached.
     */
    private void assignSimToCallLog(List<SimInfo> simInfos, CallLogEntry entry) {
        try {
            /* check if there are valid phoneNumber for sim cards and
             compare current callLogNumber to assign valid sim to callLog. */
            if (!StringUtils.isEmpty(entry.getLogNumber())) {
                for (SimInfo simInfo : simInfos) {
                    // A SIM with no number or a negative subscription id is skipped with a log and
                    // cannot be matched by number.
                    if (simInfo != null && simInfo.getSubscriptionId() > -1 && !StringUtils.isEmpty(simInfo.getNumber())) {
                        if (PhoneNumberUtils.compare(simInfo.getNumber(), entry.getLogNumber())) {
                            applySimDetails(entry, simInfo);
                            break;
                        }
                    } else {
                        Log.d(TAG, "transferDataToRnTable: Subscription id  is null for sim:= " + simInfo);
                    }
                }
            } else if (StringUtils.isEmpty(entry.getLogNumber()) && !StringUtils.isEmpty(entry.getPhoneAccountId())) {
                // assigning sim to call log by phone account id validation because call log phone number is empty.
                for (SimInfo simInfo : simInfos) {
                    if (simInfo != null && simInfo.getSubscriptionId() > -1 && !StringUtils.isEmpty(simInfo.getPhoneAccountId())) {
                        // For example, an entry with phone account id "2" matches a SIM whose
                        // subscription id is 2 even when their phone account ids differ; both text
                        // comparisons ignore case.
                        if (simInfo.getPhoneAccountId().equalsIgnoreCase(entry.getPhoneAccountId()) || entry.getPhoneAccountId().equalsIgnoreCase(String.valueOf(simInfo.getSubscriptionId()))) {
                            applySimDetails(entry, simInfo);
                            break;
                        }
                    } else {
                        Log.d(TAG, "transferDataToRnTable: phoneAccount id  is null for sim ");
                    }
                }
            } else {
                // setting display name for call log in case of sim number is not present.
                entry.setSimNumber(entry.getRawSimNumber());
                // The "-1" values mark an unmatched SIM name, slot and subscription id, while the
                // SIM number is the raw value, which may itself be empty.
                entry.setSimName("-1");
                entry.setSimSlot(-1);
                entry.setSimSubscriptionId("-1");
            }

            // Fallback when matching left no number: with exactly one SIM, a complete one is
            // applied whatever the log number is; otherwise an empty number gets the raw value and
            // placeholders, while "-1" is kept.
            if (StringUtils.isEmpty(entry.getSimNumber()) || entry.getSimNumber().equalsIgnoreCase("-1")) {
                // fetching sim in case of single sim is present
                if (simInfos != null && simInfos.size() == 1) {
                    SimInfo simInfo = simInfos.get(0);
                    if (simInfo != null && simInfo.getSubscriptionId() > -1 && !StringUtils.isEmpty(simInfo.getNumber())) {
                        applySimDetails(entry, simInfo);
                    } else {
                        try {
                            new ErrorReporter(getApplicationContext(), "Can't map callLog for single SIM because of SIM details is not complete:=" + (simInfo == null ? "sim is null" : simInfo));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (StringUtils.isEmpty(entry.getSimNumber())) {
                    // setting display name for call log in case of sim number is not present.
                    entry.setSimNumber(entry.getRawSimNumber());
                    entry.setSimName("-1");
                    entry.setSimSlot(-1);
                    entry.setSimSubscriptionId("-1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                new ErrorReporter(getApplicationContext(), e);
                throw new CustomException(e);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Copies one SIM's details onto an entry: the subscription id as text, a name from
     * normalizeNumber of the raw SIM number or else the SIM's display name, and a SIM number
     * parsed from the entry's raw SIM number for the region of its country code. If a step throws,
     * for example on a country code that is not a number, the fields set before it stay set and
     * the exception is reported.
     */
    private void applySimDetails(CallLogEntry entry, SimInfo simInfo) {
        try {
            entry.setSimSubscriptionId(String.valueOf(simInfo.getSubscriptionId()));
            String simName = StringUtils.normalizeNumber(entry.getRawSimNumber());
            if (simName != null) {
                entry.setSimName(simName);
            } else if (!StringUtils.isEmpty(simInfo.getDisplayName())) {
                entry.setSimName(simInfo.getDisplayName());
            }

            // parsing sim number with the region of the call log's country code
            if (!StringUtils.isEmpty(entry.getCountryCode())) {
                // getRegionCodeForCountryCode maps a calling code to a region, for example 1 to
                // "US", and returns "ZZ" for a code with no region.
                final String numberCountryCode = PhoneNumberUtil
                        .getInstance()
                        .getRegionCodeForCountryCode(Integer.parseInt(entry.getCountryCode()));
                Phonenumber.PhoneNumber parserSimNumber = StringUtils.parsePhoneNumber(StringUtils.normalizeDigits(entry.getRawSimNumber()), numberCountryCode);
                // setting sim number and sim display name
                if (parserSimNumber != null) {
                    // The national number is a long, so it carries no country code and no leading
                    // zeros; for example parsing +1 202 555 0100 stores 2025550100.
                    entry.setSimNumber(String.valueOf(parserSimNumber.getNationalNumber()));
                } else {
                    // When parsing returns null, the raw value is kept and the name becomes "-1",
                    // replacing the name set above.
                    entry.setSimNumber(entry.getRawSimNumber());
                    entry.setSimName("-1");
                }
            } else {
                entry.setSimNumber(entry.getRawSimNumber());
                entry.setSimName("-1");
            }
            // Slot ends as -1 whenever the method gets this far.
            entry.setSimSlot(-1);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                new ErrorReporter(getApplicationContext(), e);
                throw new CustomException(e);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs once before copying: saves each SIM to the store, marking it verified when it has a
     * number, a non-negative subscription id and a phone account id, then rewrites the entries
     * from getCallLogsToFix and inserts them into the store. An exception inside either loop
     * resets the migration state but does not stop the other part or the caller.
     */
    private void syncSimData(CallLogRepository repository, Context context) {
        try {
            boolean isFailed = false;
            RnCallLogStore store = RnCallLogStore.getInstance(context);
            List<SimInfo> simInfos = repository.getSimList();

            if (simInfos != null) {
                try {
                    // A null SIM in the list throws here, which stops saving the remaining SIMs
                    // and marks the sync as failed.
                    for (SimInfo simInfo : simInfos) {
                        if (!StringUtils.isEmpty(simInfo.getNumber()) &&
                                simInfo.getSubscriptionId() > -1
                                && !StringUtils.isEmpty(simInfo.getPhoneAccountId())) {
                            simInfo.setVerified(true);
                        }
                        store.saveSim(simInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter(context, e);
                    isFailed = true;
                }

            }

            // The same entries prepareCallLogs handles; here they go into RnCallLogStore instead
            // of back to the repository.
            final ArrayList<CallLogEntry> callLogEntries = repository.getCallLogsToFix();
            if (callLogEntries != null) {
                try {
                    final List<SimInfo> simInfoList = repository.getSimList();
                    for (CallLogEntry entry : callLogEntries) {
                        // The stored SIM number moves into the phone account id and the
                        // subscription id is cleared, so assignSimToCallLog matches again by log
                        // number, or, with an empty log number, by that value against each SIM's
                        // phone account id or subscription id.
                        entry.setPhoneAccountId(entry.getSimNumber());
                        entry.setSimSubscriptionId("");
                        assignSimToCallLog(simInfoList, entry);
                        StringBuilder simFixNote = new StringBuilder();
                        //preparing issues for sim number
                        if (StringUtils.isEmpty(entry.getSimNumber()) || entry.getSimNumber().equalsIgnoreCase("-1")) {
                            simFixNote.append(SIM_NUMBER).append(" / ");
                        }
                        //check for call type
                        if (StringUtils.isEmpty(entry.getCallType()) || StringUtils.getCallTypeCode(entry.getCallType()) == -1) {
                            entry.setCallType("-1");
                            simFixNote.append(CALL_TYPE).append(" / ");
                        }
                        //check for call duration
                        if (StringUtils.isEmpty(entry.getDuration()) || entry.getDuration().equalsIgnoreCase("-1")) {
                            simFixNote.append(DURATION).append(" / ");
                        }
                        if (simFixNote.toString().trim().length() > 0) {
                            simFixNote.deleteCharAt(simFixNote.lastIndexOf("/"));
                            entry.setStatusNote(simFixNote.toString().trim());
                        } else {
                            entry.setStatusNote("");
                        }
                        entry.setStatusFlag(simFixNote.length() > 0 ? 0 : 1);
                    }
                    // All entries are inserted together after the loop, so an exception in the
                    // loop inserts none of them.
                    store.insertCallLogs(callLogEntries);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorReporter(context, e);
                    isFailed = true;
                }

            }
            if (isFailed) {
                StringUtils.resetMigrationState(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReporter(context, e);
            FirebaseCrashlytics.getInstance().recordException(e);
            StringUtils.resetMigrationState(context);
        }
    }

    /**
     * Acts only when the status reads 3. Equal counts, or an empty source, count as complete;
     * otherwise the gap is reported and more than 50 missing rows resets the migration state. Both
     * branches write status 4 and DB_UPDATE 2 and set isMigrationUpdated, and the finally block
     * broadcasts the result and posts stopSelf.
     */
    private void verifyMigrationStatus(CallLogRepository repository, RnCallLogStore store, AppPreferences pref) {
        // Null arguments are replaced with instances from getInstance, so callers may pass null
        // for any of them.
        if (pref == null)
            pref = AppPreferences.getInstance(getApplicationContext());
        try {
            // check is migration process is successfully completed or there is something wrong?
            if (pref.getInt(MIGRATION_STATUS) == 3) {
                if (repository == null)
                    repository = CallLogRepository.getInstance(MigrationService.this, false);
                if (store == null) {
                    store = RnCallLogStore.getInstance(MigrationService.this);
                }
                // For example, a source count of 0 with 12 store rows passes the first test, but
                // markMigrationComplete is then skipped because the counts differ; 800 and 800
                // pass and are marked complete.
                if (repository.getTotalCallLogCount() == 0 || (repository.getTotalCallLogCount() == store.getRnCallLogCount())) {
                    //operation is completed
                    pref.putInt(MIGRATION_STATUS, 4);
                    pref.putInt(DB_UPDATE, 2);
                    AppFlags.isMigrationUpdated = true;
                    if (repository.getTotalCallLogCount() == store.getRnCallLogCount())
                        repository.markMigrationComplete();
                } else {
                    Log.d(TAG, "FetchCallLogs: migration is not complete yet or something is wrong...");
                    int callLogCount = repository.getTotalCallLogCount();
                    int rnCallLogCount = store.getRnCallLogCount();
                    String value = ">>>>>Migration update flag else<<<<" +
                            "callLogCount=" + callLogCount + "\n" +
                            "RnCallLogCount=" + rnCallLogCount;
                    try {
                        new ErrorReporter(MigrationService.this, value);
                        // For example, 1000 source rows and 940 store rows give 60 missing, which
                        // triggers resetMigrationState, while 30 missing is only reported;
                        // markMigrationComplete runs either way.
                        int missingCount = callLogCount - rnCallLogCount;
                        if (missingCount > 50) {
                            StringUtils.resetMigrationState(getApplicationContext());
                        }
                    } catch (Exception ignored) {

                    }
                    Log.d(TAG, "updateFlag: " + value);
                    repository.markMigrationComplete();
                }
                pref.putInt(MIGRATION_STATUS, 4);
                pref.putInt(DB_UPDATE, 2);
                AppFlags.isMigrationUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // An exception still closes the migration with status 4, so the status does not
                // stay at 3.
                pref.putInt(MIGRATION_STATUS, 4);
                pref.putInt(DB_UPDATE, 2);
                AppFlags.isMigrationUpdated = true;
                new ErrorReporter(getApplicationContext(), e);
                throw new CustomException(e);
            } catch (Exception ignored) {
            }
        } finally {
            // broadcasting the migration result; it is an error if the status was not updated
            boolean hasError;
            // A status other than 3 on entry is left untouched above, so it also counts as no
            // error and sends a plain MIGRATION_DONE.
            if (pref.getInt(MIGRATION_STATUS) == 3) {
                hasError = true;
            } else {
                hasError = false;
            }
            finishMigration(false, hasError);
        }

    }
}
