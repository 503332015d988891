package com.ralranix.agri.operation.session;

import com.ralranix.agri.operation.session.core.ISession;
import com.ralranix.agri.operation.session.link.dt.DTEndPoint;
import com.ralranix.agri.operation.session.link.emu.EmuEndPoint;
import com.ralranix.agri.operation.session.link.emu.EmuLink;
import com.ralranix.agri.operation.session.link.emu.EmuLinkOption;
import com.ralranix.agri.operation.session.session.EmuSessionProxy;
import com.ralranix.agri.operation.session.session.ISessionProxy;
import com.ralranix.geomatics.utils.sp.SettingHelper;

import java.net.InetAddress;

import loopback.drone.DroneStub;

/** Opens the app's Emu session (as SessionManager.startEmuSession builds it) to the drone stand-in. */
final class EmuDrone {
    /** The emulator UAV's endpoint (UavManager.loadFromEmulatorProfiles). */
    static final DTEndPoint UAV = new DTEndPoint("0a:0a:0a:0a");
    static EmuSessionProxy proxy;
    static volatile int opened, faults;

    private EmuDrone() {
    }

    static ISession open() throws Exception {
        return open(true);
    }

    /** fresh: the drone starts from a cleared state (false: it keeps what was set, as on a reconnect). */
    static ISession open(boolean fresh) throws Exception {
        signedInSettings();
        DroneStub.start();
        if (fresh) DroneStub.reset();
        DroneStub.useEmulatorLink();
        if (!SettingHelper.INSTANCE.getAPPEmulatorEnable()) throw new IllegalStateException("emulator setting off");
        EmuLinkOption option = new EmuLinkOption();
        fluent(option, "setLocal", new EmuEndPoint(InetAddress.getByName("0.0.0.0"), 5354));
        fluent(option, "setRemote", new EmuEndPoint(InetAddress.getByName("127.0.0.1"), DroneStub.PORT));
        proxy = new EmuSessionProxy(new EmuLink(option));
        proxy.setOnSessionStatusListener(new ISessionProxy.OnSessionStatusListener() {
            public void onOpenSuccess() { opened++; }
            public void onOpenFault(ISessionProxy.SessionError e) { faults++; }
            public void onDisconnect() { }
        });
        proxy.start();
        for (int i = 0; i < 150 && opened == 0; i++) Thread.sleep(20);
        ISession session = proxy.getSession();
        if (session == null || !session.isOpened()) throw new IllegalStateException("Emu session not open");
        return session;
    }

    /** The signed-in user's settings, opened as SurveyIniter.init does after login. */
    static void signedInSettings() {
        try {
            SettingHelper.INSTANCE.getInstance();
        } catch (NullPointerException notYet) {
            SettingHelper.INSTANCE.init(org.robolectric.RuntimeEnvironment.getApplication(), "user-guid-1");
        }
    }

    /** The option's chained setter (Java can't tell it from the property setter of the same name). */
    static void fluent(EmuLinkOption option, String name, EmuEndPoint value) throws Exception {
        for (java.lang.reflect.Method m : EmuLinkOption.class.getMethods()) {
            if (m.getName().equals(name) && m.getReturnType() == EmuLinkOption.class) m.invoke(option, value);
        }
    }

    static void close() {
        if (proxy != null) proxy.stop();
        proxy = null;
        opened = 0;
        faults = 0;
    }
}
