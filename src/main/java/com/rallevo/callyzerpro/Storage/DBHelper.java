/*
 * Reads and writes a local SQLite store of call history, SIM details, contacts, premium account
 * data and call tags, all through one shared helper instance from getInstance. Read methods each
 * open a cursor, map its rows to plain values or pojos, and close it. Most of them swallow
 * exceptions and fall back to null, an empty string, an empty list, "free" or false.
 * isPlusFeatureActive relies on retrieveUserType to turn the stored subscription JSON into "free"
 * or "paid". Tag methods work as a pair: getSuggestedTags offers unselected tags that are not yet
 * on a call, and insertTagIntoCallLog stores only the ones the user selected.
 */
package com.rallevo.callyzerpro.Storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rallevo.callyzerpro.Constants.CallData;
import com.rallevo.callyzerpro.pojo.LastCallDetails;
import com.rallevo.callyzerpro.pojo.Tag;
import com.rallevo.callyzerpro.utility.CommonUtility;
import com.rallevo.callyzerpro.utility.DateUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG =   "DBHelper";
    private static final String DATABASE_NAME = "callyzer.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Process-wide instance created lazily by getInstance; the static field holds only an
     * application context, never an activity.
     */
    private static DBHelper mdbHelper;
    private final Context context;


    /**
     * Both the superclass and the field get the application context, so a helper built from an
     * activity does not keep that activity alive.
     */
    public DBHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at once cannot each build a separate helper over the
     * same database file.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mdbHelper == null) {
            mdbHelper = new DBHelper(context.getApplicationContext());
        }
        return mdbHelper;
    }

    /**
     * Creates no tables, so every query in this class assumes tables such as call_history_table,
     * sim_details and tags_table already exist in callyzer.db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Returns a one-element list holding the newest call by date_time, or null when the table is
     * empty or any read or parse fails. The argument is only logged and does not filter the query.
     */
    public List<LastCallDetails> getLastCallDetails(String last_phnNo){
        Log.d("TAG", "last number " + last_phnNo);
        List<LastCallDetails> call_details = new ArrayList<>();
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // The LEFT JOIN keeps a call even when it has no sim_details row, so sim_number and
            // sim_slot may come back null. Cursor indexes 0 to 10 below follow this column order.
            String query= "SELECT call_history_table.name,call_history_table.phone_number,sim_details.sim_number,sim_details.sim_slot,call_history_table.call_type,call_history_table.duration,call_history_table.date_time,call_history_table.id,call_history_table.flag,call_history_table.incomplete_call_reason,call_history_table.sim_id FROM call_history_table LEFT JOIN sim_details on sim_details.sub_id=call_history_table.sim_id ORDER BY date_time desc limit 1";
            Cursor callLogCursor = db.rawQuery(query,null);
            if (callLogCursor != null && callLogCursor.getCount() > 0 && callLogCursor.moveToFirst()) {
                String name = callLogCursor.getString(0);
                String phone_number = callLogCursor.getString(1);
                // A missing SIM number becomes an empty string rather than null.
                String sim_number = !CommonUtility.INSTANCE.isEmpty(callLogCursor.getString(2)) ? callLogCursor.getString(2) : "";
                int simSlot;
                if(!CommonUtility.INSTANCE.isEmpty(callLogCursor.getString(3))) {
                    // A recorded slot always wins. The sim_id fallback below is used only when
                    // sim_slot is empty.
                    simSlot = Integer.parseInt(callLogCursor.getString(3));
                } else {
                    // Without a known slot, only the two recognised sim ids are passed on as-is
                    if(!CommonUtility.INSTANCE.isEmpty(callLogCursor.getString(10))) {
                        switch (Integer.parseInt(callLogCursor.getString(10))){
                            case CallData.WHATSAPP_ID : simSlot = CallData.WHATSAPP_ID;
                                break;
                            case CallData.WHATSAPP_BUSINESS_ID : simSlot = CallData.WHATSAPP_BUSINESS_ID;
                                break;
                            // For example, a sim_id that matches neither constant, or an empty
                            // sim_id, yields a slot of -1.
                            default: simSlot = -1;
                                break;
                        }
                    } else {
                        simSlot = -1;
                    }
                }
                // A null or non-numeric call_type, id or flag throws here, and the catch turns the
                // result into null.
                int call_type = Integer.parseInt(callLogCursor.getString(4));
                String duration = callLogCursor.getString(5);
                String date_time = callLogCursor.getString(6);
                Integer call_id = Integer.valueOf(callLogCursor.getString(7));
                Integer flag = Integer.valueOf(callLogCursor.getString(8));
                String incomplete_call_reason = callLogCursor.getString(9);
                call_details.add(new LastCallDetails(name,phone_number,sim_number,simSlot,call_type,duration,date_time,call_id,flag,incomplete_call_reason));
                callLogCursor.close();
                return call_details;
            }
            if (callLogCursor != null) callLogCursor.close();
        }catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Sets call_note on the call_history_table row whose id matches. An id with no matching row
     * changes nothing, and errors are only printed.
     */
    public void saveNotesInDb(String note,int id){
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("call_note", note);
            sqLiteDatabase.update("call_history_table", contentValues, "id" + " = " + id, null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when the first premium_user_table row with an account_id has a subscription judged
     * "paid" and plan_type exactly "PREMIUM_PLUS". No row, a null plan_type (which throws on
     * equals) or any other error gives false.
     */
    public boolean isPlusFeatureActive() {
        String subscriptionJSON = "";
        String planType = "";
        String userType = "free";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT subscription_json, plan_type from premium_user_table WHERE account_id IS NOT NULL";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                subscriptionJSON = cursor.getString(cursor.getColumnIndex("subscription_json"));
                planType = cursor.getString(cursor.getColumnIndex("plan_type"));
                cursor.close();

                userType = retrieveUserType(subscriptionJSON);
                if(userType.equals("paid") && planType.equals("PREMIUM_PLUS"))
                    return true;
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Returns the phone number of the first contact whose name matches exactly, or an empty string
     * when none matches or the read fails. The name is passed as a bound argument, not pasted into
     * the SQL.
     */
    public String getPhonenumberFromName(String name){

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT phone_number from contact_table WHERE name = ?";
            cursor = db.rawQuery(selectQuery, new String[] {name});


            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                String contactNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                cursor.close();
                return contactNumber;
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    /**
     * Yields "paid" only when status and expiryDate are both present, status is not one of the six
     * listed inactive states, and the expiry is still in the future. Invalid JSON, a missing field
     * or an unparseable date leaves the default "free".
     */
    String retrieveUserType(String subscriptionJSON){
        String type = "free";
        try {
            JSONObject jsonObject = new JSONObject(subscriptionJSON);
            int subscriptionType = -1;
            if(!jsonObject.isNull("status") && !jsonObject.isNull("expiryDate")) {
                switch (jsonObject.getString("status")) {
                    case "PRODUCT_ONETIME_PENDING":
                        subscriptionType = 1;
                        break;
                    case "PRODUCT_ONETIME_EXPIRED":
                        subscriptionType = 2;
                        break;
                    case "SUBSCRIPTION_EXPIRED":
                        subscriptionType = 3;
                        break;
                    case "SUBSCRIPTION_PAUSED":
                        subscriptionType = 4;
                        break;
                    case "SUBSCRIPTION_ON_HOLD":
                        subscriptionType = 5;
                        break;
                    case "PRODUCT_ONETIME_CANCELLED":
                        subscriptionType = 0;
                        break;
                }

                // Every status that matched a case above means free. Only unlisted statuses, which
                // keep -1, reach the expiry check.
                if (subscriptionType == 0 || subscriptionType == 1 || subscriptionType == 2 || subscriptionType == 3
                        || subscriptionType == 4 || subscriptionType == 5) {
                    type = "free";
                } else {
                    long todayDateMS = 0;
                    Calendar calendar = Calendar.getInstance();
                    todayDateMS = calendar.getTimeInMillis();

                    long expiryDateMS = 0;
                    // An empty expiryDate leaves expiryDateMS at 0, so the comparison below always
                    // gives "free".
                    if(!CommonUtility.INSTANCE.isEmpty(jsonObject.getString("expiryDate"))) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date = sdf.parse(jsonObject.getString("expiryDate"));
                        if (date != null) {
                            expiryDateMS = date.getTime();
                        }
                    }

                    // For example, an expiry one day ahead of now gives todayDateMS smaller than
                    // expiryDateMS, so the result is "paid". An expiry one second in the past
                    // gives "free".
                    if (todayDateMS > expiryDateMS) {
                        type = "free";
                    } else
                        type = "paid";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Returns every tag name stored for the call, in cursor order, or an empty list when there are
     * none or the read fails. Duplicate rows come back as duplicate names.
     */
    public ArrayList<String> getTagsFromDb(String call_id){

        ArrayList<String> tags = new ArrayList<>();
        try {
            Log.d(TAG, "getTagsFromDb: cursor count,....");
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT call_tag FROM tags_table WHERE call_id=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[] {call_id});
            Log.d(TAG, "getTagsFromDb: cursor count"+cursor.getCount());
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getTagsFromDb: >>>>"+cursor.getString(0));
                    tags.add(cursor.getString(0));
                } while (cursor.moveToNext());

            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tags;
    }

    /**
     * Ranks tags by how many tags_table rows use them across all calls, dropping any tag already
     * attached to this call. For example, if A is used 3 times and B once, and the call already
     * has B, the result is [A]. Each Tag starts unselected.
     */
    public ArrayList<Tag> getSuggestedTags(int callId) {

        ArrayList<Tag> list = new ArrayList<>();
        Log.d(TAG, "getSuggestedTags: called");
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The NOT IN subquery removes a tag entirely, so counts are taken only over tags the
            // call lacks.
            String selectQuery = "SELECT call_tag, COUNT(*) AS count "+
                    "FROM tags_table "+
                    "WHERE call_tag NOT IN (SELECT call_tag FROM tags_table WHERE call_id = "+callId+") "+
                    "GROUP BY call_tag "+
                    "ORDER BY count DESC";
            Cursor cursor = db.rawQuery(selectQuery, null);
            Log.d(TAG, "getSuggestedTags: cursor count "+cursor.getCount());
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Log.d(TAG, "getSuggestedTags: "+cursor.getString(0));
                    list.add(new Tag(cursor.getString(0), false));
                } while (cursor.moveToNext());

            }
            Log.d(TAG, "getSuggestedTags: list >> "+list);
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts one tags_table row per selected Tag. All rows share one timestamp for created_date
     * and updated_date. Unselected entries are skipped, and an empty list inserts nothing.
     */
    public void insertTagIntoCallLog(int callId, ArrayList<Tag> list) {

        try {
            SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

            String currentTimeStamp = DateUtility.INSTANCE.getDateFormatYYYYMMDD_HHMMSS(Calendar.getInstance().getTime());
            ContentValues contentValues;
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).isSelected()) {
                    contentValues = new ContentValues();
                    contentValues.put("call_id", callId);
                    contentValues.put("call_tag", list.get(i).getTagName());
                    contentValues.put("created_date", currentTimeStamp);
                    contentValues.put("updated_date", currentTimeStamp);
                    sqLiteDatabase.insert("tags_table",null,contentValues);
                }
            }
            Log.d(TAG, "insertTagIntoCallLog: inserted...");
            // This closes the helper's shared connection. A later getReadableDatabase or
            // getWritableDatabase call on the same instance opens it again.
            sqLiteDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
