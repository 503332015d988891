/*
 * Watches connectivity and portable-hotspot changes and delivers them by reflection to methods on
 * registered objects. init stores the Application and subscribes to the system: a
 * ConnectivityManager network callback on API 21 and above, the connectivity broadcast below that,
 * and the hotspot broadcast on every level. register scans an object's class for a one-parameter
 * method taking NetWorkState or ApState and keeps at most one entry per object in each map. Each
 * system event is turned into a state, and postNetState or posApState walks its map and invokes a
 * receiver only when that state is in the receiver's filter. getInstance and then init must run
 * before register, which throws otherwise.
 */
package com.ralranix.geomatics.utils.NetWork;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络监控管理类，用于监控网络变化
 */
public class NetWorkMonitorManager {
    public static final String TAG = "NetWorkMonitor >>> : ";
    /**
     * Set only by init; register refuses to run while it is null, and the network callback queries
     * the connection type through it.
     */
    private Application application;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static NetWorkMonitorManager ourInstance;

    /**
     * These maps are filled from register calls and iterated from callbacks. The network state map
     * is concurrent because the network callback runs off the main thread; the AP map is a plain
     * HashMap.
     */
    Map<Object, NetWorkStateReceiverMethod> netWorkStateChangedMethodMap = new ConcurrentHashMap<>();

    Map<Object, ApStateReceiverMethod> apStateChangedMethodMap = new HashMap<>();

    /**
     * Used only below API 21, where it turns the connectivity broadcast into a NetWorkState
     * through getAPNType and posts it to every registered receiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in initMonitor carries only this action, which is compared
            // here without regard to case.
            if (intent.getAction().equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION)) {
                int type = NetworkCheckUtils.INSTANCE.getAPNType(context);
                NetWorkState netState = NetWorkState.NONE;
                // getAPNType: 0 无网络，1 wifi，其他为移动网络
                switch (type) {
                    case 0:
                        netState = NetWorkState.NONE;
                        break;
                    case 1:
                        netState = NetWorkState.WIFI;
                        break;
                    default:
                        netState = NetWorkState.GPRS;
                        break;
                }
                postNetState(netState);
            }
        }
    };

    /**
     * Registered on every API level in initMonitor and removed again in onDestroy.
     */
    HotsspotReceiver hotsspotReceiver = new HotsspotReceiver();

    class HotsspotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                //便携式热点的状态为：10---正在关闭；11---已关闭；12---正在开启；13---已开启
                int state = intent.getIntExtra("wifi_state", 0);

                // Starts as CLOSED, so a missing extra (read as 0) or any code outside 10 to 13 is
                // reported as CLOSED.
                ApState apState = ApState.CLOSED;
                if (state == 10) {
                    apState = ApState.CLOSING;
                } else if (state == 11) {
                    // The CLOSED report waits 100 ms on the thread delivering the broadcast; if
                    // the sleep is interrupted the trace is printed and CLOSED is still posted.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    apState = ApState.CLOSED;
                } else if (state == 12) {
                    apState = ApState.OPENING;
                } else if (state == 13) {
                    // The same 100 ms wait comes before OPENED is posted.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    apState = ApState.OPENED;
                }
                // Posted for every hotspot broadcast, intermediate states included; receivers
                // whose filter omits the state are skipped in invokeApMethod.
                posApState(apState);
            }
        }
    }

    private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Used on API 21 and above; onAvailable ignores its Network argument and asks getAPNType about
     * the current connection instead.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Relies on application being set, which init does before it registers this callback.
            int type = NetworkCheckUtils.INSTANCE.getAPNType(application);
            NetWorkState netState = NetWorkState.NONE;
            // getAPNType: 0 无网络，1 wifi，其他为移动网络
            switch (type) {
                case 0:
                    netState = NetWorkState.NONE;
                    break;
                case 1:
                    netState = NetWorkState.WIFI;
                    break;
                default:
                    netState = NetWorkState.GPRS;
                    break;
            }
            postNetState(netState);

        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Every onLost posts NONE without checking whether another network is still connected.
            postNetState(NetWorkState.NONE);
        }

        // This and the callbacks below only call super and post nothing.
        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);

        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);

        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();

        }


    };

    /**
     * Creation is synchronized on the class so concurrent first calls share one instance; the
     * returned manager still needs init before register.
     */
    public static NetWorkMonitorManager getInstance() {
        synchronized (NetWorkMonitorManager.class) {
            if (ourInstance == null) {
                ourInstance = new NetWorkMonitorManager();
            }
        }
        return ourInstance;
    }

    private NetWorkMonitorManager() {
    }

    /**
     * Throws for a null Application; otherwise the field is stored before initMonitor, which needs
     * it for getSystemService and registerReceiver.
     */
    public void init(Application application) {
        if (application == null) {
            throw new NullPointerException("application can not be null");
        }
        this.application = application;
        initMonitor();
    }

    private void initMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 26 and above follow only the system default network; 21 to 25 register with a
        // NetworkRequest built from the builder's defaults; older levels fall back to the
        // connectivity broadcast.
        if (Build.VERSION.SDK_INT >= 26) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else if (Build.VERSION.SDK_INT >= 21) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            connectivityManager.registerNetworkCallback(builder.build(),
                    networkCallback);
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ANDROID_NET_CHANGE_ACTION);
            application.registerReceiver(receiver, filter);
        }
        // The hotspot broadcast is registered regardless of which branch ran above.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        application.registerReceiver(hotsspotReceiver, filter);

    }

    /**
     * Removes the broadcast receivers under the same API condition that initMonitor used to
     * register them.
     */
    private void onDestroy() {
        if (Build.VERSION.SDK_INT < 21) {
            application.unregisterReceiver(receiver);
        }
        application.unregisterReceiver(hotsspotReceiver);
    }

    /**
     * Requires init first. A null object is ignored, an object without a matching method gets no
     * entry, and registering the same object again replaces its entries.
     */
    public void register(Object object) {
        if (application == null) {
            throw new NullPointerException("application can not be null," +
                    "please call the method init(Application application) to add the Application");
        }
        if (object != null) {
            // The two scans are independent, so one object can receive both network and hotspot
            // states.
            NetWorkStateReceiverMethod method = findMethod(object);
            if (method != null) {
                netWorkStateChangedMethodMap.put(object, method);
            }
            ApStateReceiverMethod apStateMethod = findApMethod(object);
            if (apStateMethod != null) {
                apStateChangedMethodMap.put(object, apStateMethod);
            }
        }
    }

    /**
     * Removing null or an object that was never registered has no effect.
     */
    public void unregister(Object object) {
        if (object != null && netWorkStateChangedMethodMap != null) {
            netWorkStateChangedMethodMap.remove(object);
        }
        if (object != null && apStateChangedMethodMap != null) {
            apStateChangedMethodMap.remove(object);
        }
    }

    private void postNetState(NetWorkState netState) {
        Set<Object> objectSet = netWorkStateChangedMethodMap.keySet();
        // The concurrent key set tolerates registering or unregistering during iteration.
        for (Object object : objectSet) {
            invokeMethod(netWorkStateChangedMethodMap.get(object), netState);
        }

    }

    /**
     * Iterates a plain HashMap's key set, so a receiver must not register or unregister while this
     * loop runs or the map throws ConcurrentModificationException.
     */
    private void posApState(ApState apState) {
        Set<Object> objectSet = apStateChangedMethodMap.keySet();
        for (Object object : objectSet) {
            invokeApMethod(apStateChangedMethodMap.get(object), apState);
        }
    }


    /**
     * Invokes the receiver at most once, and only if netState appears in its filter array; access
     * failures and exceptions thrown inside the receiver are printed and swallowed, so
     * postNetState goes on to the remaining receivers.
     */
    private void invokeMethod(NetWorkStateReceiverMethod method, NetWorkState netState) {
        if (method != null) {
            try {
                NetWorkState states[] = method.getState();
                for (NetWorkState tmpState : states) {
                    if (tmpState == netState) {
                        method.getMethod().invoke(method.getObject(), netState);
                        break;
                    }
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same filtering and error handling as invokeMethod, for ApState receivers.
     */
    private void invokeApMethod(ApStateReceiverMethod method, ApState apState) {

        if (method != null) {
            try {
                final ApState[] apStates = method.getState();
                for (ApState state1 : apStates) {
                    if (state1 == apState) {
                        method.getMethod().invoke(method.getObject(), apState);
                        break;
                    }
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first method declared on the object's own class (inherited ones are not seen)
     * that takes exactly one NetWorkState; getDeclaredMethods returns methods in no particular
     * order, so a class should declare only one such method. Without a NetWorkMonitor annotation
     * the states set by the default constructor are kept.
     */
    private NetWorkStateReceiverMethod findMethod(Object object) {
        NetWorkStateReceiverMethod method = null;
        if (object != null) {
            Method[] allMethods = object.getClass().getDeclaredMethods();
            for (Method tempMethod : allMethods) {
                // getParameterCount exists only from API 26; on older levels the parameter-type
                // length check below filters the same methods.
                if (Build.VERSION.SDK_INT >= 26 && tempMethod.getParameterCount() != 1) {
                    continue;
                }

                Class<?>[] parameterTypes = tempMethod.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length == 1) {
                    String parameterTypeName = parameterTypes[0].getName();
                    if (parameterTypeName.equals(NetWorkState.class.getName())) {
                        NetWorkMonitor monitor = tempMethod.getAnnotation(NetWorkMonitor.class);
                        method = new NetWorkStateReceiverMethod();
                        // When present, the annotation replaces the state filter with its
                        // monitorFilter, so the method is called only for those states.
                        if (monitor != null) {
                            method.setState(monitor.monitorFilter());
                        }
                        method.setMethod(tempMethod);
                        method.setObject(object);
                        break;
                    }
                }
            }
        }
        return method;
    }

    /**
     * Mirror of findMethod for a single ApState parameter and the ApMonitor annotation.
     */
    private ApStateReceiverMethod findApMethod(Object object) {
        ApStateReceiverMethod method = null;
        if (object != null) {
            Method[] allMethods = object.getClass().getDeclaredMethods();
            for (Method tempMethod : allMethods) {
                if (Build.VERSION.SDK_INT >= 26 && tempMethod.getParameterCount() != 1) {
                    continue;
                }

                Class<?>[] parameterTypes = tempMethod.getParameterTypes();
                if (parameterTypes != null && parameterTypes.length == 1) {
                    String parameterTypeName = parameterTypes[0].getName();
                    if (parameterTypeName.equals(ApState.class.getName())) {
                        ApMonitor monitor = tempMethod.getAnnotation(ApMonitor.class);
                        method = new ApStateReceiverMethod();
                        if (monitor != null) {
                            method.setState(monitor.monitorFilter());
                        }
                        method.setMethod(tempMethod);
                        method.setObject(object);
                        break;
                    }
                }
            }
        }
        return method;
    }

}
