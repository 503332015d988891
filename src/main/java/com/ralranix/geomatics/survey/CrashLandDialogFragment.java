/*
 * Shows a full-screen dialog with no title bar and one control cell per deployed Uav. Each cell
 * has a pause/resume button and a vertical slide-to-unlock that starts a landing task.
 * onCreateView inflates the layout and binds the adapter. onResume loads the deployed list, sizes
 * the grid to it and subscribes to the Bus, and onPause unsubscribes. While subscribed, each
 * UIUpdateEvent refreshes every visible row's button on the main thread. The device key reported
 * by KeyIdentifier closes the dialog.
 */
package com.ralranix.geomatics.survey;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralranix.geomatics.survey.component.flight.task.LandingTask;
import com.ralranix.geomatics.survey.component.flight.task.ResumeTask;
import com.ralranix.geomatics.survey.component.uavmanager.UavManager;
import com.ralranix.geomatics.survey.model.constant.TaskStatus;
import com.ralranix.geomatics.survey.model.uav.Uav;
import com.ralranix.geomatics.survey.utils.Res;
import com.ralranix.geomatics.survey.utils.UavOperationHelper;
import com.ralranix.geomatics.survey.view.VerticalUnlock;
import com.ralranix.geomatics.ui.event.UIUpdateEvent;
import com.ralranix.geomatics.utils.Bus;
import com.ralranix.geomatics.utils.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CrashLandDialogFragment extends DialogFragment {

    private RecyclerView rv_containers;

    private ControlItemAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is drawn over
        // whatever lies beneath the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Only the release of the custom key dismisses the dialog and is consumed. The press
            // and every other key return false, so default handling such as Back still runs.
            if (KeyIdentifier.ifCustomKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
                return true;
            }
            return false;

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_uav_critical_control_panel, container, false);
        mAdapter = new ControlItemAdapter();

        rv_containers = view.findViewById(R.id.rv_containers);
        // The five-column grid holds only until onResume swaps in one sized to the deployed list.
        // If that list is empty, this grid stays.
        rv_containers.setLayoutManager(new GridLayoutManager(view.getContext(), 5, GridLayoutManager.VERTICAL, false));
        mAdapter.bindToRecyclerView(rv_containers);
        // Freezing the RecyclerView drops scroll requests and touch scrolling, so the cells stay
        // in place.
        rv_containers.setLayoutFrozen(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<Uav> list = UavManager.INSTANCE.getDeploys();
        // With no deployed Uav, the previous data is kept and the Bus is never subscribed, so
        // UIUpdateEvent never reaches this dialog.
        if (list.size() == 0) {
            return;
        }

        // The span count equals the list size, so every Uav gets its own column. For example,
        // three deployed Uav give three columns in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(rv_containers.getContext(),
                list.size());
        rv_containers.setLayoutManager(gridLayoutManager);
        mAdapter.setNewData(list);
        // Subscribing only after the data is set means the first event already finds rows to
        // refresh.
        Bus.INSTANCE.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so no event is handled while the dialog is
        // paused.
        Bus.INSTANCE.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIUpdated(UIUpdateEvent event) {
        // Events can still arrive after the fragment has left its activity. In that case there are
        // no views to touch.
        if (!isAdded()) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            Uav uav = mAdapter.getItem(i);
            // A position with no laid-out row yields null, which fails the instanceof test and is
            // skipped.
            RecyclerView.ViewHolder holder = rv_containers.findViewHolderForAdapterPosition(i);
            if (!(holder instanceof BaseViewHolder)) {
                continue;
            }
            // updateState writes through the adapter's shared btn_stop and tv_stop fields. They
            // must be pointed at this row's views first, or the call would restyle whichever row
            // was bound last.
            mAdapter.btn_stop = ((BaseViewHolder) holder).getView(R.id.btn_stop);
            mAdapter.tv_stop = ((BaseViewHolder) holder).getView(R.id.tv_stop);
            mAdapter.updateState(uav);
        }
    }

    /**
     * The view fields hold only the row most recently bound or refreshed. They are overwritten on
     * every convert and by onUIUpdated, not kept per row.
     */
    private class ControlItemAdapter extends BaseQuickAdapter<Uav, BaseViewHolder> {

        private ImageView iv_color;
        private TextView tv_uav_name;

        private ImageButton btn_stop;
        private TextView tv_stop;
        private VerticalUnlock unlock;

        ControlItemAdapter() {
            super(R.layout.main_uav_critical_control_panel_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Uav uav) {
            if (null == uav) {
                return;
            }
            iv_color = helper.getView(R.id.iv_color);
            tv_uav_name = helper.getView(R.id.tv_uav_name);
            btn_stop = helper.getView(R.id.btn_stop);
            tv_stop = helper.getView(R.id.tv_stop);
            unlock = helper.getView(R.id.unlock);

            helper.setText(R.id.tv_uav_name, uav.getName());

            // The status is read when the button is clicked, not when the row is bound. A status
            // of 4 starts a ResumeTask and reports success with the resume string. Any other
            // status stops the task through UavOperationHelper.
            btn_stop.setOnClickListener(v -> {
                ToastUtils.INSTANCE.showToast("悬停");
                if (uav.getTaskData().getStatus() == 4) {//取消中断
                    new ResumeTask(uav, 2)
                            .onSuccess(integer -> {
                                UavOperationHelper.INSTANCE.onOpSuccess(integer, Res.INSTANCE.getString(R.string.main_uav_control_task_resume));
                            })
                            .onError(e -> UavOperationHelper.INSTANCE.onOpError())
                            .start();
                } else {
                    UavOperationHelper.INSTANCE.stopTask(uav, null);
                }
            });
            // Rows are recycled, so the slider is reset before a listener for the new uav replaces
            // the old one.
            unlock.reset();
            // Completing the slide starts a LandingTask for this row's uav. Success and error are
            // reported through UavOperationHelper, as for the button.
            unlock.setOnUnlockListener(() -> {
                new LandingTask()
                        .setUav(uav)
                        .onSuccess(integer -> {
                            UavOperationHelper.INSTANCE.onOpSuccess(integer, Res.INSTANCE.getString(R.string.uav_op_crash_landing));
                        })
                        .onError(e -> UavOperationHelper.INSTANCE.onOpError())
                        .start();
            });

            // This sets the initial label and icon using the fields assigned just above for this
            // row.
            updateState(uav);
        }

        void updateState(Uav uav) {
            if (null == uav) {
                return;
            }

            int taskStatus = uav.getTaskData().getStatus();
            // Only TaskStatus.PAUSED shows the resume label and icon. Every other status,
            // including unknown ones, shows pause.
            if (taskStatus == TaskStatus.PAUSED) { //reStart
                tv_stop.setText(R.string.main_routeInfoPanel_btnResume);
                btn_stop.setImageResource(R.mipmap.ic_op_resume_grey);
            } else {
                tv_stop.setText(R.string.main_routeInfoPanel_btnPause);
                btn_stop.setImageResource(R.mipmap.ic_op_pause_grey);
            }
        }
    }
}
