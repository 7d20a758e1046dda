/*
 * A plain holder of one stored call, with getters and setters and no checks. Every value is kept
 * exactly as given, nulls included.
 */
package app.core.common.model;

/**
 * One call as the repository keeps it. id is the call's id in Android's call log (-1 when unknown);
 * recordKey is the row's key in the repository table it was read from. dateTime is
 * "yyyy-MM-dd HH:mm:ss", date is AppConstants.DATE_FORMAT and time "hh:mm aa", all three empty when
 * the call has no date. duration is a count of seconds as text, callType one of "Incoming",
 * "Outgoing", "Missed" or "Rejected" (empty when unknown).
 */
public class CallLog {
    private long id = -1;
    private String name;
    private String number;
    private String contactId;
    private String simNumber;
    private String callType;
    /**
     * Kept as text, not a number. ListScreenFragment.seconds turns unparsable or negative values
     * into 0 when figures are summed.
     */
    private String duration;
    /**
     * dateTime, date and time are set separately, and nothing here keeps them consistent with each
     * other.
     */
    private String dateTime;
    private String date;
    private String time;
    /**
     * Starts at -1, the same not-set mark that id uses.
     */
    private long recordKey = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(long recordKey) {
        this.recordKey = recordKey;
    }
}
