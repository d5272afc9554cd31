package com.talvatia.lite.utils;

/**
 * One access point from the device's AP list: SSID, encryption ("none", "wep", "psk" or "psk2")
 * and signal quality as the text of a number out of 70. Unset fields are null.
 */
public class ApInfo {
    private String mSsid = null;
    private String mEncryption = null;
    private String mSignalQuality = null;

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getEncryption() {
        return mEncryption;
    }

    public void setEncryption(String encryption) {
        mEncryption = encryption;
    }

    public String getSignalQuality() {
        return mSignalQuality;
    }

    public void setSignalQuality(String signalQuality) {
        mSignalQuality = signalQuality;
    }

    @Override
    public String toString() {
        return "ssid:" + mSsid + ", encryption:" + mEncryption + ", quality:" + mSignalQuality;
    }
}
