/*
 * Hosts caller content in a dialog under a top bar with a title, a subtitle, a navigation button
 * and a menu. Each setter stores its value in a field and, once the fragment is added and its
 * views exist, pushes it to the views at once. onCreateView inflates the base layout and replays
 * every stored value, so settings made before showing are not lost. onCreateDialog sets up the
 * window and passes key events on to the activity, and onStart applies full-screen mode. Cancel
 * and dismiss both go to a single listener.
 */
package com.dorravia.support.design.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener;
import com.dorravia.support.design.dialog.Interface.OnMenuItemClickListener;

public class XDialogFragment extends DialogFragment {


    /**
     * Same value as the literal tag used by show(FragmentManager).
     */
    public static final String DEFAULT_TAG = "DIALOG";

    /**
     * Both are null until onCreateView runs. The setters check for null so they can be called
     * before the views exist.
     */
    private TopBarPresenter topbar;
    private FrameLayout content;

    private String mTitle;
    /**
     * -1 means no resource has been given. Once onCreateView runs, a set resource id takes the
     * place of any title string.
     */
    private int mTitleResId = -1;
    /**
     * A negative value means no color is set, so onCreateView resolves one from the theme and
     * stores it here.
     */
    private int mTitleColor = -1;
    private String mSubTitle;
    private int mSubTitleResId = -1;
    private int mSubTitleColor = -1;
    /**
     * Read only in onCreateDialog, so a change made after the dialog exists affects only the next
     * dialog created.
     */
    private float mDimAmount = 0.75f;
    /**
     * -1 means no menu. setMenuRes clears the menu for any value that is not positive.
     */
    private int mMenuRes = -1;

    protected boolean mTopBarVisible = true;
    private boolean mTopBarShadowVisible = false;

    private boolean mNavigationVisible = false;
    /**
     * Replaced by the back icon in onStart when full-screen mode is on.
     */
    private int mNavigationIcon = R.drawable.support_dialog_ic_close;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnDismissOrCancelListener mOnDismissOrCancelListener;

    /**
     * Kept across view recreation, so onCreateView can attach it again to the new content frame.
     */
    private View mContentView;

    /**
     * 对话框的宽度, 设置之后自动关闭全屏属性
     */
    private int mDialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * 对话框的高度, 设置之后自动关闭全屏属性
     */
    private int mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * 是否全屏
     */
    private boolean mFullScreen = false;


    /**
     * By default the navigation button closes the dialog.
     */
    private View.OnClickListener mNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; DialogFragment places the returned view in the dialog
        // itself.
        View root = inflater.inflate(R.layout.support_dialog_base, container, false);
        Context context = root.getContext();

        topbar = new TopBarPresenter(root.findViewById(R.id.topbar));
        content = root.findViewById(R.id.content);
        // Defaults are MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the layout's own params stay.
        // After setDialogWidth(600), the frame gets params of 600 by -2.
        if (mDialogWidth > 0 || mDialogHeight > 0) {
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(mDialogWidth, mDialogHeight);
            content.setLayoutParams(lps);
        }
        // Replays stored state now that the views exist. Until this point the setters only
        // recorded their values.
        this.setTopBarVisible(this.isTopBarVisible());

        this.setNavigationVisible(this.isNavigationVisible());
        this.setNavigationIcon(this.getNavigationIcon());
        this.setNavigationClickListener(this.getNavigationClickListener());
        if (mMenuRes != -1) {
            setMenuRes(mMenuRes);
        }
        // Returns false, so the item is not handled, when no listener is set.
        topbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mOnMenuItemClickListener != null && mOnMenuItemClickListener.onMenuItemClick(item);
            }
        });
        // The resource is resolved here because getString needs the fragment attached, which it
        // may not have been when setTitle(int) was called.
        if (mTitleResId != -1) {
            mTitle = getString(mTitleResId);
        }
        if (mTitle != null) {
            setTitle(mTitle);
        }
        TextViewCompat.setTextAppearance(getTopBar().getTitleView(), R.style.XDialog_TitleText);

        // Falls back to the theme's colorPrimary. If the theme does not define it as a resource,
        // the dialog's default text color is used.
        if (mTitleColor < 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            if (typedValue.resourceId != 0) {
                mTitleColor = ContextCompat.getColor(context, typedValue.resourceId);

            } else {
                mTitleColor = ContextCompat.getColor(context, R.color.supportDialogTextColor);
            }
        }
        getTopBar().setTitleTextColor(mTitleColor);
        if (mSubTitleResId != -1) {
            mSubTitle = getString(mSubTitleResId);
        }
        if (mSubTitle != null) {
            setSubTitle(mSubTitle);
        }

        // Works like the title color, but uses subtitleTextColor and the dialog's subtext color.
        if (mSubTitleColor < 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.subtitleTextColor, typedValue, true);
            if (typedValue.resourceId != 0) {
                mSubTitleColor = ContextCompat.getColor(context, typedValue.resourceId);

            } else {
                mSubTitleColor = ContextCompat.getColor(context, R.color.supportDialogSubTextColor);
            }
        }
        getTopBar().setSubTitleTextColor(mSubTitleColor);
        setTopBarShadowVisible(this.isTopBarShadowVisible());
        // Attaches content that was set before the view existed or was kept from an earlier view.
        if (mContentView != null) {
            setContentView(mContentView);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With an explicit size, the single content child is stretched to fill the sized frame.
        // For example, a 600-pixel-wide frame gives a child 600 pixels wide.
        if ((mDialogWidth > 0 || mDialogHeight > 0) && content.getChildCount() == 1) {
            View child = content.getChildAt(0);
            ViewGroup.LayoutParams lps = child.getLayoutParams();
            lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
            child.setLayoutParams(lps);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be called before the dialog's content is set. The top bar takes the place of the
        // platform title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent background and full-window layout leave sizing to the content frame,
            // and the window dims what lies behind by mDimAmount.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(mDimAmount);
        }
        // Back is left unhandled here, returning false, so the dialog keeps its default cancel
        // behavior. isAdded() ensures getActivity() has an activity to receive the event.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Forward key events other than back to the hosting activity
                if (isAdded() && keyCode != KeyEvent.KEYCODE_BACK) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            return getActivity().onKeyDown(keyCode, event);
                        case KeyEvent.ACTION_UP:
                            return getActivity().onKeyUp(keyCode, event);
                    }
                }
                return false;
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once the dialog window exists, so setFullScreen can resize it. The back icon is
        // stored in mNavigationIcon and stays in use on later view recreations.
        if (this.isFullScreen()) {
            this.setFullScreen(this.isFullScreen());
            this.setNavigationVisible(true);
            this.setNavigationIcon(R.drawable.support_dialog_ic_back);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is notified from both the cancel path and the dismiss path.
        super.onCancel(dialog);
        if (mOnDismissOrCancelListener != null) {
            mOnDismissOrCancelListener.onDismissOrCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissOrCancelListener != null) {
            mOnDismissOrCancelListener.onDismissOrCancel();
        }
    }

    protected TopBarPresenter getTopBar() {
        return topbar;
    }

    /**
     * Each setter that follows has the same pattern: store the value, then touch the views only if
     * they exist.
     */
    public void setTopBarVisible(boolean topbarVisible) {
        mTopBarVisible = topbarVisible;
        if (isAdded()) {
            if (topbar != null) {
                topbar.setVisibility(mTopBarVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isTopBarVisible() {
        return mTopBarVisible;
    }

    public void setTitle(String title) {
        mTitle = title;
        if (isAdded()) {
            if (topbar != null) {
                topbar.getTitleView().setText(mTitle);
            }
        }
    }

    /**
     * If the fragment is not added, only the id is stored; onCreateView resolves it.
     */
    public void setTitle(@StringRes int titleResId) {
        mTitleResId = titleResId;
        if (isAdded()) {
            setTitle(getString(mTitleResId));
        }
    }

    /**
     * Null hides the subtitle view instead of showing empty text.
     */
    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
        if (isAdded()) {
            if (topbar != null) {
                if (mSubTitle != null) {
                    topbar.getSubTitleView().setText(mSubTitle);
                    topbar.getSubTitleView().setVisibility(View.VISIBLE);
                } else {
                    topbar.getSubTitleView().setVisibility(View.GONE);
                }
            }
        }
    }

    public void setSubTitle(@StringRes int subTitleResId) {
        mSubTitleResId = subTitleResId;
        if (isAdded()) {
            setSubTitle(getString(mSubTitleResId));
        }
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setMenuRes(@MenuRes int menuRes) {
        mMenuRes = menuRes;
        if (isAdded() && topbar != null) {
            // inflateMenu is called on the top bar each time; any positive id inflates, and any
            // other value clears the menu.
            if (mMenuRes > 0) {
                getTopBar().inflateMenu(mMenuRes);
            } else {
                getTopBar().getMenu().clear();
            }
        }
    }


    public boolean isNavigationVisible() {
        return mNavigationVisible;
    }

    public void setNavigationVisible(boolean navigationVisible) {
        mNavigationVisible = navigationVisible;
        if (isAdded() && topbar != null) {
            getTopBar().setNavigationVisible(navigationVisible);
        }
    }


    @DrawableRes
    public int getNavigationIcon() {
        return mNavigationIcon;
    }

    public void setNavigationIcon(@DrawableRes int navigationIcon) {
        mNavigationIcon = navigationIcon;
        if (isAdded() && topbar != null) {
            getTopBar().setNavigationIcon(mNavigationIcon);
        }
    }

    public View.OnClickListener getNavigationClickListener() {
        return mNavigationClickListener;
    }

    public void setNavigationClickListener(View.OnClickListener navigationClickListener) {
        mNavigationClickListener = navigationClickListener;
        if (isAdded() && topbar != null) {
            getTopBar().setNavigationOnClickListener(mNavigationClickListener);
        }
    }

    /**
     * The shadow is drawn as the content frame's foreground, pinned to its top edge and stretched
     * across its width.
     */
    public void setTopBarShadowVisible(boolean topBarShadowVisible) {
        mTopBarShadowVisible = topBarShadowVisible;
        if (isAdded()) {
            if (content != null) {
                if (mTopBarShadowVisible) {
                    content.setForeground(ResourcesCompat.getDrawable(content.getResources(), R.drawable.shape_shadow, null));
                    content.setForegroundGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
                } else {
                    content.setForeground(null);
                    content.setForegroundGravity(Gravity.NO_GRAVITY);
                }
            }
        }
    }

    public boolean isTopBarShadowVisible() {
        return mTopBarShadowVisible;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * This only resizes the window to MATCH_PARENT while the fragment is added and its dialog
     * exists; otherwise the flag is just stored for onStart.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        if (isAdded() && getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * A fixed size conflicts with full-screen mode, so setting one turns that mode off. The size
     * takes effect at the next onCreateView.
     */
    public void setDialogWidth(int dialogWidth) {
        mDialogWidth = dialogWidth;
        setFullScreen(false);
    }

    public void setDialogHeight(int dialogHeight) {
        mDialogHeight = dialogHeight;
        setFullScreen(false);
    }

    public float getDimAmount() {
        return mDimAmount;
    }

    public void setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
    }

    public void setOnDismissOrCancelListener(OnDismissOrCancelListener onDismissOrCancelListener) {
        mOnDismissOrCancelListener = onDismissOrCancelListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(@Nullable View contentView) {
        // Null detaches the current content and clears the stored view.
        if (contentView == null) {
            mContentView = contentView;
            if (isAdded()) {
                if (content != null) {
                    content.removeAllViews();
                }
            }
            return;
        }
        mContentView = contentView;
        if (isAdded()) {
            if (content != null) {
                // Existing children are removed first, so the frame holds at most one content
                // view; a view kept from an earlier onCreateView leaves its old frame.
                content.removeAllViews();
                if (mContentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mContentView.getParent()).removeView(mContentView);
                }
                content.addView(mContentView);
            }
        }
    }

    /**
     * The layout is inflated with the content frame as parent and then added to it, so this should
     * be called only after onCreateView has created that frame.
     */
    protected void setContentView(LayoutInflater inflater, @LayoutRes int mLayoutRes) {
        setContentView(inflater.inflate(mLayoutRes, content, false));
    }

    /**
     * 使用默认标签显示对话框, 忽略 IllegalStateException
     */
    public void show(FragmentManager manager) {
        try {
            // IllegalStateException is swallowed, so a show attempted in an invalid state does
            // nothing and raises no error.
            this.show(manager, "DIALOG");
        } catch (IllegalStateException ignored) {
        }
    }
}
