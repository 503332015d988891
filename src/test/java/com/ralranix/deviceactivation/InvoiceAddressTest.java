/*
 * Drives the plan purchase page of the activation screen under Robolectric and checks both what
 * the screens show and which rows CloudStub's tables kept. Before each test, cloud() empties
 * CloudStub and resets ActivationUtil's shared state, and every test starts from the buy page that
 * openPlanBuy() returns. The VAT test makes a large noisy PNG with photo() and follows it from the
 * image picker into the uploads, upload_keys and invoices tables. The address test seeds two area
 * rows, so the city dialog's pager has exactly one province and one city to pick.
 */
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
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import loopback.cloud.CloudStub;

/** Invoices and receiving addresses, reached from the worry-free plan's purchase page. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceAddressTest {
    /**
     * Starting and then clearing CloudStub means rows an earlier test left in invoices, uploads or
     * addresses can't be mistaken for this test's.
     */
    @Before
    public void cloud() {
        CloudStub.start();
        CloudStub.clear();
        // ActivationUtil.INSTANCE outlives a single test, so its debug flag and scanned device
        // bean are set back to false and null every time.
        ActivationUtil.INSTANCE.setIS_DEBUG(false);
        ActivationUtil.INSTANCE.setMDeviceScanBean(null);
    }

    /**
     * Opens the plan screen for the given model string and presses buy; both tests begin on the
     * purchase page this leaves open.
     */
    private static ActivationScreen openPlanBuy() {
        ActivationScreen s = ActivationScreen.openPlan("XC-5005");
        s.buyPlan();
        return s;
    }

    /** A photo as a phone takes it: over the uploader's 1 MB form-upload threshold, so it goes up in chunks. */
    private static File photo() throws Exception {
        // Random pixels hardly compress: the raw RGB data alone is 640*640*3 = 1,228,800 bytes,
        // above 1,048,576. A flat image would compress far below the chunking threshold.
        BufferedImage img = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        // The fixed seed gives the same pixels, and so the same file size, on every run.
        Random noise = new Random(7);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 640; x++) img.setRGB(x, y, noise.nextInt(0x1000000));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        ImageIO.write(img, "png", file);
        // Guards the premise: under 1 MB the upload would take the form path, and the test would
        // no longer cover chunked uploads.
        assertTrue(file.length() > 1024 * 1024);
        return file;
    }

    @Test
    public void vatInvoiceWithPickedPhotoIsKeptAndListedBack() throws Exception {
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
        s.type(R.id.vat_bank_edit, "Bank of Mill Lane");
        s.type(R.id.vat_bank_number_edit, "6222000011112222");
        s.type(R.id.vat_company_address_edit, "2 Mill Lane");
        s.type(R.id.vat_company_phone_edit, "020-5550100");
        s.click(R.id.vat_sure_check_text);
        // a VAT invoice needs its proof photo: without one it is not saved
        s.click(R.id.top_save_btn);
        // The refusal is checked three ways: the toast, staying on the add page, and an empty
        // invoices table. A save that showed the toast but still wrote a row would fail.
        assertEquals(s.activity.getString(R.string.no_upload_vat_prove), ActivationScreen.toast());
        assertEquals(R.id.addInvoiceFragment, s.at());
        assertTrue(CloudStub.table("activation.invoices").isEmpty());
        // the proof photo: picked from the album through the image picker, uploaded to the photo store
        File photo = photo();
        s.click(R.id.add_prove_picture_btn);
        clickInDialog(R.id.gallery_select);
        s.pickWithMatisse(photo);
        // The count label starts with "(1/" once the photo is in; waiting on it keeps the tile
        // checks from running while the picker is still pending.
        waitFor(() -> ((TextView) s.view(R.id.prove_picture_count)).getText().toString().startsWith("(1/"), "photo uploaded");
        // the proof tiles: the photo's, with its delete mark, then the add tile alone
        RecyclerView tiles = s.view(R.id.prove_picture_rv);
        // Tile 0 has only the delete mark and tile 1 only the add button, so the photo comes first
        // and the add tile last.
        assertTrue(item(tiles, 0).findViewById(R.id.image_delete) != null && item(tiles, 0).findViewById(R.id.add_picture_btn) == null);
        assertTrue(item(tiles, 1).findViewById(R.id.add_picture_btn) != null && item(tiles, 1).findViewById(R.id.image_delete) == null);
        s.click(R.id.top_save_btn);
        s.waitAt(R.id.invoiceListFragment);
        View row = item(s.view(R.id.rv_invoice), 0);
        assertEquals("Lee Farming Ltd", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        // Exactly one upload row, with the same size as the file on disk, shows the chunks were
        // joined into one whole photo.
        List<JsonObject> uploads = CloudStub.table("activation.uploads");
        assertEquals(1, uploads.size());
        assertEquals(photo.length(), uploads.get(0).get("size").getAsLong());
        JsonObject invoice = CloudStub.table("activation.invoices").get(0);
        assertEquals(1, invoice.get("invoice_type").getAsInt());
        assertEquals(1, invoice.getAsJsonArray("st_img").size());
        // The invoice holds an upload uid, not a key: the upload's key is looked up in
        // upload_keys, and that row's uid must be the single st_img entry. get() throws if no key
        // row matches.
        JsonObject key = CloudStub.table("activation.upload_keys").stream()
                .filter(k -> k.get("key").equals(uploads.get(0).get("key"))).findFirst().get();
        assertEquals(key.get("uid"), invoice.getAsJsonArray("st_img").get(0));
        // chosen for the purchase: the plan page shows it
        row.performClick();
        s.waitAt(R.id.planBuyFragment);
        waitFor(() -> ((TextView) s.view(R.id.invoice_company_name)).getText().toString().equals("Lee Farming Ltd"), "invoice chosen");
    }

    /** The page of the city dialog's pager (0 province, 1 city) once it is there. */
    private static RecyclerView areaPage(int page) {
        ViewPager pager = dialog().findViewById(R.id.view_pager);
        // A page exists only once its data has arrived, so page 1 appears only after a province is
        // picked; the wait is on the adapter's count passing the index.
        waitFor(() -> pager.getAdapter().getCount() > page, "area page " + page);
        // getItemViews() is indexed like the pager, so page 0 gives the province list and page 1
        // the city list.
        return ((CityViewPagerAdapter) pager.getAdapter()).getItemViews().get(page);
    }

    @Test
    public void addedAddressIsListedAndChosenForThePaperInvoice() {
        // The city row's parent_id is the province id as text, and the province has parent 0; each
        // page therefore has exactly the one row that item 0 picks.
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
        // The field joins the picked province and city names with a slash.
        assertEquals("北京市/市辖区", ((TextView) s.view(R.id.city_edit)).getText().toString());
        s.type(R.id.house_number_edit, "2 Mill Lane");
        s.type(R.id.receive_name_edit, "Ann Lee");
        s.type(R.id.phone_edit, "13800000000");
        s.click(R.id.save_address_btn);
        s.waitAt(R.id.receiveAddressListFragment);
        JsonObject kept = CloudStub.table("activation.addresses").get(0);
        // The kept address stores the city's id 1101, not the province's, and is owned by the
        // signed-in guid.
        assertEquals(1101, kept.get("area").getAsInt());
        assertEquals(s.guid(), kept.get("owner").getAsString());
        View row = item(s.view(R.id.rv_address), 0);
        assertTrue(((TextView) row.findViewById(R.id.tv_name_and_phone)).getText().toString().startsWith("Ann Lee"));
        // Picking the listed address returns to the plan buy page, which then shows the same name
        // and phone line.
        row.performClick();
        s.waitAt(R.id.planBuyFragment);
        assertTrue(((TextView) s.view(R.id.tv_name_and_phone)).getText().toString().startsWith("Ann Lee"));
    }
}
