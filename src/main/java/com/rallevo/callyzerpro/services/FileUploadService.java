/*
 * Runs as a WorkManager worker that mails the app's LOGS.txt with a short error text and a device
 * report. doWork checks the file and fills the errorReport and deviceInfo fields with the package
 * version, build details and the SIM list from CallLogRepository. It then logs both and posts
 * sendLogMail to the main looper. sendLogMail reads those fields and the file path, so the fields
 * are state shared across the two threads and must be set before it runs.
 */
package com.rallevo.callyzerpro.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c.a.a.d_2;

import com.rallevo.callyzerpro.Exception.CustomException;

import app.core.common.database.CallLogRepository;
import app.core.common.utils.StringUtils;
import app.core.common.model.SimInfo;

import java.io.File;
import java.util.List;

public class FileUploadService extends Worker {

    /**
     * Kept from the constructor for the external files directory, the package manager and the
     * repository lookup.
     */
    Context context;
    /**
     * These stay null until doWork finds a non-empty log file, and both builders are then created
     * fresh on that run.
     */
    StringBuilder errorReport;
    StringBuilder deviceInfo;
    String logTag = "FileUploadService";

    public FileUploadService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
    }


    /**
     * Reads errorReport and deviceInfo, so it must run only after doWork() has built both. Otherwise
     * the toString calls throw.
     */
    private void sendLogMail(File file) {

        c.a.a.b_2 mail = new c.a.a.b_2();
        mail.y("smtp.gmail.com");
        mail.A("no-reply@sender.example");
        mail.z("YOUR_SMTP_PASSWORD");
        mail.w("465");
        mail.E(d_2.PLAIN);
        mail.D("developer@reports.example");
        mail.g("no-reply@mailer.example");
        mail.C(errorReport.toString());
        mail.f(deviceInfo.toString());
        // Only the absolute path is passed on; this method never opens the file.
        mail.e(file.getAbsolutePath());
        // In the callback, b() only logs, c(error) logs and prints a CustomException built from
        // the error, and a() returns the fixed value 10000.
        mail.v(new c.a.a.c_2() {
            @Override
            public void b() {
                Log.d(logTag, "onSuccess: error mail send successfully");
            }

            @Override
            public void c(String error) {
                Log.d(logTag, "onFail: " + error);
                try {
                    throw  new CustomException(error);
                }catch (Exception e1){e1.printStackTrace();}
            }

            @Override
            public long a() {
                return 10000L;
            }
        });
        mail.u();
    }

    /**
     * Mails LOGS.txt together with device and SIM details when the file has content.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            File file = new File(context.getExternalFilesDir(null), "LOGS.txt");
            // A missing or zero-length file skips all reporting, and the worker still returns
            // success.
            if (file.exists() && file.length() > 0) {
                deviceInfo = new StringBuilder();
                errorReport = new StringBuilder();

                try {
                    errorReport.append("Migration backup Error");
                    deviceInfo.append("<----- Device Information -----> \n");
                    // Looks up a fixed package name. If it is not found, the NameNotFoundException
                    // skips every remaining line in this block, so the model, manufacturer, board,
                    // brand and Android version lines are lost too, while the header line and the
                    // error text stay.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.rallevo.callyzerpro", 0);
                    String versionName = pInfo.versionName;
                    int versionCode = pInfo.versionCode;
                    deviceInfo.append("Version Name: ").append(versionName).append("\n");
                    deviceInfo.append("Version Code: ").append(versionCode).append("\n");
                    deviceInfo.append("Model :").append(Build.MODEL).append("\n");
                    deviceInfo.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
                    deviceInfo.append("Board: ").append(Build.BOARD).append("\n");
                    deviceInfo.append("Brand: ").append(Build.BRAND).append("\n");
                    deviceInfo.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
                    deviceInfo.append("SDK Version: ").append(Build.VERSION.SDK_INT).append("\n");
                    deviceInfo.append("<------------------------------> \n\n");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // SIM details come from the repository for this instance key. A null or empty list
                // omits the whole section, and null entries are skipped, so the section can be a
                // bare header when every entry is null.
                List<SimInfo> sims = CallLogRepository.getInstance(context, StringUtils.getInstanceKey(context)).getSimList();

                if (sims != null && sims.size() > 0) {
                    deviceInfo.append("<------ Connected Number ------> \n");
                    for (SimInfo sim : sims) {
                        if (sim != null) {
                            deviceInfo.append("Sim info:=")
                                    .append(sim.toString())
                                    .append("\n\n");
                        }
                    }
                    deviceInfo.append("<------------------------------> \n");
                }

                Log.d(logTag, "onStartJob: " + errorReport.toString());
                Log.d(logTag, "onStartJob: " + deviceInfo.toString());
                // Sending is posted to the main looper, so doWork() returns success before the mail
                // outcome is known. A failed send is only logged and printed.
                new Handler(Looper.getMainLooper()).post(() -> sendLogMail(file));
            }

            // Reached whether or not a mail was queued, since sending happens later on the main
            // thread.
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                throw new CustomException(deviceInfo.toString(), e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return Result.failure();
        }
    }

}
