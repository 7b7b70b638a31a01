// Stand-in for the Smaato SDK's user settings of a banner (com.smaato.soma.UserSettings); not the real SDK.
package com.smaato.soma;

public class UserSettings {
    double latitude;
    double longitude;
    String keywordList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }
}
