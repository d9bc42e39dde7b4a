package co.jalrizo.corelib;

import android.net.NetworkInfo;

public class Events$NetworkConnected extends ProfileEvent {
    private String dns1;
    private String dns2;
    private NetworkInfo networkInfo;
    private boolean mWWAN;

    Events$NetworkConnected(int status, NetworkInfo networkInfo, String dns1, String dns2) {
        super(EventId.NETWORK_CONNECTED, status);
        this.networkInfo = networkInfo;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }

    public String Dns1() {
        return dns1;
    }

    public String Dns2() {
        return dns2;
    }

    public NetworkInfo GetNetworkInfo() {
        return networkInfo;
    }

    public boolean WWAN() {
        return mWWAN;
    }
}
