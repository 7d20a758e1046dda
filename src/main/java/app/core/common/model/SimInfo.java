/*
 * A mutable description of one SIM with plain getters and setters. Nothing checks or normalises
 * the values, so the number and calling code stay as entered. Only subscriptionId and verified
 * have set defaults, -1 and false. toString prints every field for logs.
 */
package app.core.common.model;

/**
 * One SIM. number is the national number (no country prefix) and countryCode the calling code,
 * both as the user or the SIM gave them; slot is 1-based. subscriptionId (-1 when unknown),
 * phoneAccountId and displayName come from the device's active subscription.
 */
public class SimInfo {
    private String number;
    private String countryCode;
    private String carrierName;
    /**
     * 0 until set, which lies outside the 1-based range and so marks an unassigned slot.
     */
    private int slot;
    private String iccId;
    private int subscriptionId = -1;
    private String phoneAccountId;
    private String displayName;
    /**
     * false until setVerified is called; the class itself never changes it.
     */
    private boolean verified;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public String getIccId() {
        return iccId;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPhoneAccountId() {
        return phoneAccountId;
    }

    public void setPhoneAccountId(String phoneAccountId) {
        this.phoneAccountId = phoneAccountId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Includes the number and iccId, so a logged string carries the SIM's identifiers.
     */
    @Override
    public String toString() {
        return "SimInfo{number=" + number + ", countryCode=" + countryCode + ", carrierName=" + carrierName
                + ", slot=" + slot + ", iccId=" + iccId + ", subscriptionId=" + subscriptionId
                + ", phoneAccountId=" + phoneAccountId + ", displayName=" + displayName + ", verified=" + verified + "}";
    }
}
