/*
 * Extends CallLog with SIM fields and a status pair. The defaults make a new entry a complete call
 * with no SIM slot until the setters say otherwise. toString prints ids, type, duration, SIM and
 * status for logs. It leaves out name, date, time, raw SIM number, SIM name, slot and country
 * code.
 */
package app.core.common.model;

/**
 * A call with the SIM and status details that the migration and the call lists use. statusFlag is
 * 1 for a complete call and 0 for one with missing details, which statusNote names (for example
 * "SIM number / Duration"). simSubscriptionId is the SIM's subscription id as text, "-1" when none.
 * simName is set by the migration but read by nobody.
 */
public class CallLogEntry extends CallLog {
    /**
     * Kept beside the inherited simNumber; nothing here ties the two together.
     */
    private String rawSimNumber;
    private String simName;
    /**
     * -1 until a slot is assigned.
     */
    private int simSlot = -1;
    private String simSubscriptionId;
    private String phoneAccountId;
    private String countryCode;
    private String statusNote;
    /**
     * Starts at 1, so an entry whose status is never set counts as complete.
     */
    private int statusFlag = 1;

    /**
     * The number of the SIM that took the call, as the call log would name it. No import reads it,
     * so it is null and the migration finds the SIM by phone account id.
     */
    public String getLogNumber() {
        return null;
    }

    public String getRawSimNumber() {
        return rawSimNumber;
    }

    public void setRawSimNumber(String rawSimNumber) {
        this.rawSimNumber = rawSimNumber;
    }

    public void setSimName(String simName) {
        this.simName = simName;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public String getSimSubscriptionId() {
        return simSubscriptionId;
    }

    public void setSimSubscriptionId(String simSubscriptionId) {
        this.simSubscriptionId = simSubscriptionId;
    }

    public String getPhoneAccountId() {
        return phoneAccountId;
    }

    public void setPhoneAccountId(String phoneAccountId) {
        this.phoneAccountId = phoneAccountId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public int getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(int statusFlag) {
        this.statusFlag = statusFlag;
    }

    @Override
    public String toString() {
        return "CallLogEntry{id=" + getId() + ", number=" + getNumber() + ", dateTime=" + getDateTime()
                + ", callType=" + getCallType() + ", duration=" + getDuration() + ", simNumber=" + getSimNumber()
                + ", simSubscriptionId=" + simSubscriptionId + ", phoneAccountId=" + phoneAccountId
                + ", statusFlag=" + statusFlag + ", statusNote=" + statusNote + "}";
    }
}
