/*
 * Handles incoming Firebase Cloud Messaging messages by reading their data payload. When the
 * payload carries a non-empty link, it passes a title, a body and that link to MigrationNotifier
 * to show an update notification. Messages with no data, or with data but no link key, are
 * reported by building a CustomException that is thrown and caught at once, so only its
 * construction and the printed stack trace take effect. Every failure is caught inside
 * onMessageReceived, so nothing propagates back to the messaging service.
 */
package com.rallevo.callyzerpro.firebase;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.rallevo.callyzerpro.Exception.CustomException;

import app.core.common.utils.MigrationNotifier;
import app.core.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * The suppressed lint check concerns token refresh, and this class does not override onNewToken.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FCMHandler extends FirebaseMessagingService {

    public FCMHandler() {
        super();
    }


    /**
     *  Reads the data payload; a non-empty "link" shows an update notification,
     *  using "title" and "body" when present and default texts otherwise.
     * @param remoteMessage message received
     */

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Log.d("notification ", "onMessageReceived: notification received");
            // Only the data map is read, so a message with a notification part but an empty data
            // map takes the else branch.
            if (remoteMessage.getData().size() > 0) {
                Log.d("notification ", "Message data payload: " + remoteMessage.getData());
                JSONObject remoteData = new JSONObject(remoteMessage.getData());
                if (remoteData.has("link")) {
                    // A link key whose value is empty does nothing at all; only a missing link key
                    // reaches the error branch below.
                    if (!StringUtils.isEmpty(String.valueOf(remoteData.get("link")))) {
                        String title;
                        String body;
                        // The has checks avoid the JSONException that getString throws for a
                        // missing key, and a missing or empty value falls back to the defaults
                        // below.
                        title = remoteData.has("title") ? remoteData.getString("title") : "";
                        body = remoteData.has("body") ? remoteData.getString("body") : "";

                        if (StringUtils.isEmpty(title)) {
                            title = "New Version is available";
                        }
                        if (StringUtils.isEmpty(body)) {
                            body = "Tap to update Callyzer pro";
                        }
                        String link = String.valueOf(remoteData.get("link"));
                        MigrationNotifier notifier = new MigrationNotifier(getApplicationContext());
                        notifier.showUpdateNotification(title, body, link);
                    }
                } else {
                    try {
                        String errMsg = "No data received"
                                + "\t payload is:=" + remoteMessage.getData()
                                + "\t message id:="+ remoteMessage.getMessageId()
                                + "\t from" + remoteMessage.getFrom();
                        throw new CustomException(errMsg, new NullPointerException(errMsg));
                    } catch (Exception ce) {
                        ce.printStackTrace();
                    }
                }
            } else {
                Log.d("notification ", "onMessageReceived: no data received");
                try {
                    String errMsg = "firebase notification data is null or empty"
                            + "\t message id:=" + remoteMessage.getMessageId()
                            + "\t from" + remoteMessage.getFrom();
                    throw new CustomException(errMsg, new NullPointerException(errMsg));
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                throw new CustomException(e);
            } catch (Exception ex) {

            }
        }
    }



}
