package com.ralranix.deviceactivation;

import static com.ralranix.deviceactivation.ActivationScreen.clickInDialog;
import static com.ralranix.deviceactivation.ActivationScreen.dialog;
import static com.ralranix.deviceactivation.ActivationScreen.row;
import static com.ralranix.deviceactivation.ActivationScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.ralranix.deviceactivation.network.upload.QiniuHelper;
import com.ralranix.deviceactivation.util.ActivationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import loopback.cloud.CloudStub;

/** Invoices and receiving addresses, reached from the worry-free plan's purchase page. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceAddressTest {
    private String base;

    @Before
    public void cloud() {
        base = CloudStub.start();
        CloudStub.clear();
        ActivationUtil.INSTANCE.setIS_DEBUG(false);
        ActivationUtil.INSTANCE.setMDeviceScanBean(null);
    }

    private ActivationScreen openPlanBuy() {
        ActivationScreen s = ActivationScreen.open();
        CloudStub.table("activation.devices").add(row("serial_number", "XC-5005", "type", 2, "model_name", "C20",
                "pic", "", "key", true, "activate_code", "AC-5", "bound_guid", s.guid(), "activated", false,
                "plan_price", "199", "plan_time", "12"));
        // the photo store's client (its own HTTP client, not HostMapping's) sends to the stand-in too
        QiniuHelper.getInstance().mUpLoadManager = new UploadManager(new Configuration.Builder()
                .zone(FixedZone.zone0).useHttps(false)
                .urlConverter(url -> base + url.replaceFirst("^https?://[^/]+/?", "")).build());
        s.waitAt(R.id.deviceSerialScanFragment);
        s.click(R.id.input_number_btn);
        s.waitAt(R.id.deviceSerialInputFragment);
        s.type(R.id.edit_serial, "XC-5005");
        s.click(R.id.btn_sure);
        ActivationScreen.waitPrompt("activate prompt");
        clickInDialog(R.id.dialog_right_btn);
        s.waitAt(R.id.cSerialActivateFragment);
        s.click(R.id.no_plan_buy_btn);
        s.waitAt(R.id.planIntroduceFragment);
        s.click(R.id.check_text);
        s.click(R.id.go_btn);
        s.waitAt(R.id.planBuyFragment);
        return s;
    }

    private static View item(ActivationScreen s, int list, int position) {
        RecyclerView rv = s.view(list);
        waitFor(() -> {
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) return false;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            return rv.findViewHolderForAdapterPosition(position) != null;
        }, "list item " + position + " (items: " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + ")");
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void invoiceIsKeptAndListedBack() {
        ActivationScreen s = openPlanBuy();
        s.click(R.id.invoice_select_layout);
        clickInDialog(R.id.invoice_layout);
        s.click(R.id.invoice_head_select_layout);
        s.waitAt(R.id.invoiceListFragment);
        s.click(R.id.add_invoice_btn);
        s.waitAt(R.id.addInvoiceFragment);
        s.click(R.id.electronic_general_invoice_radio);
        s.type(R.id.general_company_edit, "Lee Farming Ltd");
        s.type(R.id.general_company_id_edit, "91440101MA5CXXXX1X");
        s.click(R.id.top_save_btn);
        s.waitAt(R.id.invoiceListFragment);
        View row = item(s, R.id.rv_invoice, 0);
        assertEquals("Lee Farming Ltd", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        List<JsonObject> invoices = CloudStub.table("activation.invoices");
        assertEquals(1, invoices.size());
        assertEquals("91440101MA5CXXXX1X", invoices.get(0).get("taxpayer_no").getAsString());
        assertEquals(0, invoices.get(0).get("invoice_type").getAsInt());
        // chosen for the purchase: the plan page shows it
        row.performClick();
        s.waitAt(R.id.planBuyFragment);
        waitFor(() -> ((TextView) s.view(R.id.invoice_company_name)).getText().toString().equals("Lee Farming Ltd"), "invoice chosen");
    }

    @Test
    public void keptAddressIsListedAndChosenForThePaperInvoice() {
        ActivationScreen s = openPlanBuy();
        JsonObject kept = row("guid", "a-1", "owner", s.guid(), "name", "Ann Lee", "phone", "13800000000",
                "postcode", "", "area_address", "2 Mill Lane", "area", 4401, "area_name", "Guangdong/Guangzhou",
                "default", true);
        kept.add("area_info", row("id", 4401, "name", "Guangzhou"));
        CloudStub.table("activation.addresses").add(kept);
        s.click(R.id.get_paper_invoice_layout);
        s.waitAt(R.id.receiveAddressListFragment);
        assertTrue(((TextView) item(s, R.id.rv_address, 0).findViewById(R.id.tv_name_and_phone))
                .getText().toString().startsWith("Ann Lee"));
        item(s, R.id.rv_address, 0).performClick();
        s.waitAt(R.id.planBuyFragment);
        assertTrue(((TextView) s.view(R.id.tv_name_and_phone)).getText().toString().startsWith("Ann Lee"));
    }
}
