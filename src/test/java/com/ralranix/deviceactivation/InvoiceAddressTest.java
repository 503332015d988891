package com.ralranix.deviceactivation;

import static com.ralranix.deviceactivation.ActivationScreen.clickInDialog;
import static com.ralranix.deviceactivation.ActivationScreen.dialog;
import static com.ralranix.deviceactivation.ActivationScreen.row;
import static com.ralranix.deviceactivation.ActivationScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.ralranix.deviceactivation.network.upload.QiniuHelper;
import com.ralranix.deviceactivation.util.ActivationUtil;
import com.ralranix.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position
                && rv.findViewHolderForAdapterPosition(position) != null, "list item " + position);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void vatInvoiceWithUploadedPhotoIsKeptAndListed() throws Exception {
        ActivationScreen s = openPlanBuy();
        s.click(R.id.invoice_select_layout);
        clickInDialog(R.id.invoice_layout);
        s.click(R.id.invoice_head_select_layout);
        s.waitAt(R.id.invoiceListFragment);
        s.click(R.id.add_invoice_btn);
        s.waitAt(R.id.addInvoiceFragment);
        s.click(R.id.vat_special_invoice_radio);
        s.type(R.id.vat_company_edit, "Lee Farming Ltd");
        s.type(R.id.vat_company_id_edit, "91440101MA5CXXXX1X");
        s.type(R.id.vat_bank_edit, "Harbour Bank");
        s.type(R.id.vat_bank_number_edit, "6222000011112222");
        s.type(R.id.vat_company_address_edit, "1 Field Road");
        s.type(R.id.vat_company_phone_edit, "020-5550101");
        s.click(R.id.vat_sure_check_text);
        // the proof photo: picked through the image picker, uploaded to the photo store
        s.click(R.id.add_prove_picture_btn);
        clickInDialog(R.id.gallery_select);
        ShadowActivity host = shadowOf(s.activity);
        ShadowActivity.IntentForResult toPicker = host.getNextStartedActivityForResult();
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, toPicker.intent).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ActivationScreen.qrImage("licence"))));
        waitFor(picker::isFinishing, "picker done");
        host.receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> CloudStub.table("activation.uploads").size() == 1
                && ((TextView) s.view(R.id.prove_picture_count)).getText().toString().startsWith("(1"), "photo uploaded");
        s.click(R.id.top_save_btn);
        s.waitAt(R.id.invoiceListFragment);
        View row = item(s, R.id.rv_invoice, 0);
        assertEquals("Lee Farming Ltd", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        List<JsonObject> invoices = CloudStub.table("activation.invoices");
        assertEquals(1, invoices.size());
        assertEquals(CloudStub.table("activation.uploads").get(0).get("key").getAsString(),
                invoices.get(0).getAsJsonArray("st_img").get(0).getAsString());
        assertEquals(1, invoices.get(0).get("invoice_type").getAsInt());
    }

    @Test
    public void addressIsEditedListedAndChosenForThePaperInvoice() {
        CloudStub.table("activation.areas").add(row("id", 44, "parent_id", "0", "name", "Guangdong"));
        CloudStub.table("activation.areas").add(row("id", 4401, "parent_id", "44", "name", "Guangzhou"));
        ActivationScreen s = openPlanBuy();
        JsonObject kept = row("guid", "a-1", "owner", s.guid(), "name", "Ann Lee", "phone", "13800000000",
                "postcode", "", "area_address", "2 Mill Lane", "area", 4401, "area_name", "Guangdong/Guangzhou",
                "default", true);
        kept.add("area_info", row("id", 4401, "name", "Guangzhou"));
        CloudStub.table("activation.addresses").add(kept);
        s.click(R.id.get_paper_invoice_layout);
        s.waitAt(R.id.receiveAddressListFragment);
        item(s, R.id.rv_address, 0).findViewById(R.id.item_more_btn).performClick();
        clickInDialog(R.id.invoice_edit);
        s.waitAt(R.id.addAddressFragment);
        s.type(R.id.receive_name_edit, "Bo Lee");
        s.click(R.id.save_address_btn);
        s.waitAt(R.id.receiveAddressListFragment);
        waitFor(() -> ((TextView) item(s, R.id.rv_address, 0).findViewById(R.id.tv_name_and_phone))
                .getText().toString().contains("Bo Lee"), "edited address listed");
        assertEquals(1, CloudStub.table("activation.addresses").size());
        assertEquals("Bo Lee", CloudStub.table("activation.addresses").get(0).get("name").getAsString());
        item(s, R.id.rv_address, 0).performClick();
        s.waitAt(R.id.planBuyFragment);
        assertTrue(((TextView) s.view(R.id.tv_name_and_phone)).getText().toString().startsWith("Bo Lee"));
    }
}
