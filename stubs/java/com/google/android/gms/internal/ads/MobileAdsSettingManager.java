// Stand-in for Google Mobile Ads (no ads, no network). Settings manager; its manager does nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;

public class MobileAdsSettingManager {
    private static final MobileAdsSettingManager instance = new MobileAdsSettingManager();

    public final ArrayList<OnInitializationCompleteListener> initializationListeners = new ArrayList<>();
    public final Object lock = new Object();
    public Manager manager;
    public boolean isInitializing;
    public boolean isInitialized;
    public final Object configuration = new Object();
    public SettingManagerStatus initializationStatus;

    public static MobileAdsSettingManager getInstance() {
        return instance;
    }

    public String getVersionString() {
        return "0.0.1";
    }

    public SettingManagerStatus getInitializationStatus() {
        return initializationStatus;
    }

    public void ensureManager(Context context) {
        if (manager == null) {
            manager = new Manager();
        }
    }

    /**
     * Every method here is empty. Unlike the SDK's manager, which passes these calls on to the ads
     * service, nothing is registered, set or started.
     */
    public static class Manager {
        public void setInitializationListener(InitializationListener listener) throws RemoteException {
        }

        public void setAdapterCreator(AdapterCreator creator) throws RemoteException {
        }

        public void initialize() throws RemoteException {
        }

        public void setAppId(String appId, IObjectWrapper wrapper) throws RemoteException {
        }
    }
}
