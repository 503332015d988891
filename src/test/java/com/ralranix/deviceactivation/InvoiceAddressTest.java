package com.ralranix.deviceactivation;

import static com.ralranix.deviceactivation.ActivationScreen.clickInDialog;
import static com.ralranix.deviceactivation.ActivationScreen.dialog;
import static com.ralranix.deviceactivation.ActivationScreen.item;
import static com.ralranix.deviceactivation.ActivationScreen.row;
import static com.ralranix.deviceactivation.ActivationScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.CityViewPagerAdapter;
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
    @Before
    public void cloud() {
        CloudStub.start();
        CloudStub.clear();
        ActivationUtil.INSTANCE.setIS_DEBUG(false);
        ActivationUtil.INSTANCE.setMDeviceScanBean(null);
    }

    private static ActivationScreen openPlanBuy() {
        ActivationScreen s = ActivationScreen.openPlan("XC-5005");
        s.buyPlan();
        return s;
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
        View row = item(s.view(R.id.rv_invoice), 0);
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

    /** The page of the city dialog's pager (0 province, 1 city) once it is there. */
    private static RecyclerView areaPage(int page) {
        ViewPager pager = dialog().findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() > page, "area page " + page);
        return ((CityViewPagerAdapter) pager.getAdapter()).getItemViews().get(page);
    }

    @Test
    public void addedAddressIsListedAndChosenForThePaperInvoice() {
        CloudStub.table("activation.areas").add(row("id", 11, "parent_id", "0", "name", "北京市"));
        CloudStub.table("activation.areas").add(row("id", 1101, "parent_id", "11", "name", "市辖区"));
        ActivationScreen s = openPlanBuy();
        s.click(R.id.get_paper_invoice_layout);
        s.waitAt(R.id.receiveAddressListFragment);
        s.click(R.id.add_receive_address_btn);
        s.waitAt(R.id.addAddressFragment);
        s.click(R.id.city_edit);
        item(areaPage(0), 0).findViewById(R.id.area_name).performClick();
        item(areaPage(1), 0).findViewById(R.id.area_name).performClick();
        clickInDialog(R.id.sure_btn);
        assertEquals("北京市/市辖区", ((TextView) s.view(R.id.city_edit)).getText().toString());
        s.type(R.id.house_number_edit, "2 Mill Lane");
        s.type(R.id.receive_name_edit, "Ann Lee");
        s.type(R.id.phone_edit, "13800000000");
        s.click(R.id.save_address_btn);
        s.waitAt(R.id.receiveAddressListFragment);
        JsonObject kept = CloudStub.table("activation.addresses").get(0);
        assertEquals(1101, kept.get("area").getAsInt());
        assertEquals(s.guid(), kept.get("owner").getAsString());
        View row = item(s.view(R.id.rv_address), 0);
        assertTrue(((TextView) row.findViewById(R.id.tv_name_and_phone)).getText().toString().startsWith("Ann Lee"));
        row.performClick();
        s.waitAt(R.id.planBuyFragment);
        assertTrue(((TextView) s.view(R.id.tv_name_and_phone)).getText().toString().startsWith("Ann Lee"));
    }
}
