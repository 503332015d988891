/*
 * Stand-in for androidx.navigation:navigation-fragment (not served): a fragment that hosts a
 * navigation graph (app:navGraph) and shows its destinations as child fragments in its own view.
 */
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigation;

public class NavHostFragment extends Fragment implements NavHost {
    private static final String KEY_GRAPH_ID = "android-support-nav:fragment:graphId";
    private NavHostController navController;
    private int graphId;
    private boolean defaultNavHost;
    private int containerId;

    @NonNull
    public static NavController findNavController(@NonNull Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f instanceof NavHostFragment) return ((NavHostFragment) f).getNavController();
        }
        View view = fragment.getView();
        if (view == null) throw new IllegalStateException("Fragment " + fragment + " has no NavController");
        return Navigation.findNavController(view);
    }

    @NonNull
    @Override
    public NavController getNavController() {
        if (navController == null) throw new IllegalStateException("NavController is not available before onCreate()");
        return navController;
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        int navGraph = context.getResources().getIdentifier("navGraph", "attr", context.getPackageName());
        int defaultHost = context.getResources().getIdentifier("defaultNavHost", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, defaultHost != 0 ? new int[]{navGraph, defaultHost} : new int[]{navGraph});
        graphId = a.getResourceId(0, 0);
        if (defaultHost != 0) defaultNavHost = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = new NavHostController(requireContext());
        navController.setLifecycleOwner(this);
        navController.setOnBackPressedDispatcher(requireActivity().getOnBackPressedDispatcher());
        navController.enableOnBackPressed(true);
        navController.setViewModelStore(getViewModelStore());
        navController.getNavigatorProvider().addNavigator(
                new FragmentNavigator(requireContext(), getChildFragmentManager(), getContainerId()));
        if (getArguments() != null && getArguments().getInt(KEY_GRAPH_ID) != 0) {
            graphId = getArguments().getInt(KEY_GRAPH_ID);
        }
        if (defaultNavHost) {
            getParentFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        }
        if (graphId != 0) navController.setGraph(graphId);
    }

    private int getContainerId() {
        if (containerId == 0) containerId = getId() != 0 && getId() != View.NO_ID ? getId() : View.generateViewId();
        return containerId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentContainerView view = new FragmentContainerView(inflater.getContext());
        view.setId(getContainerId());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, navController);
        if (view.getParent() instanceof View && ((View) view.getParent()).getId() == getId()) {
            Navigation.setViewNavController((View) view.getParent(), navController);
        }
    }
}
