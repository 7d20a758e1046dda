/*
 * Background job that, with call-log permission, reads calls from the stored start time up to now
 * through CallLogLoader and only logs how many were read. Both the load callback and the error
 * callback report the job finished without asking for a retry.
 */
package com.rallevo.callyzerpro.services;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.core.common.utils.CallLogLoader;
import app.core.common.utils.DateFormatter;
import app.core.common.model.CallLog;

import java.util.ArrayList;

public class CorruptCallReadService extends JobService {
    private String logTag = "CorruptCallReadService";

    Context context;

    @Override
    public boolean onStartJob(final JobParameters params) {
        context = getApplicationContext();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // A start time of 0 or less skips the load, and the job ends at once.
            long fromdate = DateFormatter.getStartTime(context);
            long todate = System.currentTimeMillis();

            if (fromdate > 0 && todate > 0) {
                new CallLogLoader(
                        context, fromdate, todate, false
                ).load(new CallLogLoader.Callback() {
                    @Override
                    public void onProgress(int cursorCount) {

                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d(logTag, "onError: ");
                        // false: no retry is requested after a load error.
                        jobFinished(params, false);
                    }

                    @Override
                    public void onDataLoaded(ArrayList<CallLog> callLogs) {
                        Log.d(logTag, "onDataLoaded: "+ callLogs.size());
                        jobFinished(params, false);
                    }
                });
                // The read goes on in the background and ends in jobFinished.
                return true;
            }
        }

        // Returning false tells the system no work is pending, so jobFinished is not needed here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // A job stopped by the system is not rescheduled.
        return false;
    }
}
