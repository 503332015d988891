/*
 * Stand-in for the support library's Fragment (com.android.support:support-fragment, not served;
 * the app uses androidx). ARouter 1.5.2 names it when it builds a FRAGMENT route
 * (instance instanceof android.support.v4.app.Fragment, then setArguments): without the class,
 * every ARouter fragment route ("/auth/reLogin", "/auth/teamManage") fails with NoClassDefFoundError.
 * No object of the app is one of these, so only the type and the member ARouter calls are here.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {
    private Bundle arguments;

    /**
     * Stored with no check; the library's throws once the fragment is added and its state saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
