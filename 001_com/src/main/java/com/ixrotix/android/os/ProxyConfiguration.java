package com.ixrotix.android.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One proxy setting handed to the divide system service: where it applies, the proxy's host and
 * port, the hosts that bypass it (comma-separated) and its credentials.
 */
public class ProxyConfiguration implements Parcelable {

    public final ProxyMode mode;
    public final String ssid;
    public final String host;
    public final int port;
    public final String exclusionList;
    public final String username;
    public final String password;
    public final String realm;
    public final boolean allowBasicAuthentication;

    public ProxyConfiguration(ProxyMode mode, String ssid, String host, int port, String exclusionList,
                              String username, String password, String realm, boolean allowBasicAuthentication) {
        this.mode = mode;
        this.ssid = ssid;
        this.host = host;
        this.port = port;
        this.exclusionList = exclusionList;
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.allowBasicAuthentication = allowBasicAuthentication;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode.name());
        dest.writeString(ssid);
        dest.writeString(host);
        dest.writeInt(port);
        dest.writeString(exclusionList);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(realm);
        dest.writeInt(allowBasicAuthentication ? 1 : 0);
    }

    public static final Parcelable.Creator<ProxyConfiguration> CREATOR = new Parcelable.Creator<ProxyConfiguration>() {
        @Override
        public ProxyConfiguration createFromParcel(Parcel in) {
            return new ProxyConfiguration(ProxyMode.valueOf(in.readString()), in.readString(), in.readString(),
                    in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() != 0);
        }

        @Override
        public ProxyConfiguration[] newArray(int size) {
            return new ProxyConfiguration[size];
        }
    };
}
