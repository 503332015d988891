/*
 * Stand-in for androidx.navigation:navigation-fragment (not served): the navigator that shows a
 * graph's <fragment> destinations in a container of a FragmentManager, one back-stack entry each.
 */
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import java.util.ArrayDeque;

@Navigator.Name("fragment")
public class FragmentNavigator extends Navigator<FragmentNavigator.Destination> {
    private final Context context;
    private final FragmentManager fragmentManager;
    private final int containerId;
    private final ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public FragmentNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    @NonNull
    @Override
    public Destination createDestination() {
        return new Destination(this);
    }

    @Nullable
    @Override
    public NavDestination navigate(@NonNull Destination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras extras) {
        if (fragmentManager.isStateSaved()) return null;
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(context.getClassLoader(), destination.getClassName());
        fragment.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(containerId, fragment);
        ft.setPrimaryNavigationFragment(fragment);
        boolean singleTop = navOptions != null && navOptions.shouldLaunchSingleTop()
                && !backStack.isEmpty() && backStack.peekLast() == destination.getId();
        if (!backStack.isEmpty() && !singleTop) {
            ft.addToBackStack(String.valueOf(destination.getId()));
        }
        ft.setReorderingAllowed(true);
        ft.commit();
        if (singleTop) return null;
        backStack.add(destination.getId());
        return destination;
    }

    @Override
    public boolean popBackStack() {
        if (backStack.isEmpty() || fragmentManager.isStateSaved()) return false;
        if (backStack.size() > 1) fragmentManager.popBackStack();
        backStack.removeLast();
        return true;
    }

    /** A <fragment> destination: the class named by android:name. */
    public static class Destination extends NavDestination {
        private String className;

        public Destination(@NonNull Navigator<? extends Destination> navigator) {
            super(navigator);
        }

        @Override
        public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs) {
            super.onInflate(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name});
            String name = a.getString(0);
            a.recycle();
            if (name != null) setClassName(name);
        }

        @NonNull
        public final Destination setClassName(@NonNull String name) {
            className = name;
            return this;
        }

        @NonNull
        public final String getClassName() {
            if (className == null) throw new IllegalStateException("Fragment class was not set");
            return className;
        }
    }
}
