/*
 * Robolectric tests for BDIXActivity against FakeApi answering "bdix". One test builds the screen,
 * calls Device.run(1000) and lays it out. It then checks that a collection row opens and closes,
 * that tapping a site starts a browser intent with its link, and how rows bind for a null entry
 * and when rebound to another position. A second test checks that a non-zero status shows the
 * failure message. The layout and row helpers come from LiveTVActivityTest.
 */
package app.quarivio.itcntv.ui.activity;

import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.assertOpen;
import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.layOut;
import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.reuse;
import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.FakeApi;
import app.quarivio.itcntv.R;
import app.quarivio.itcntv.stubs.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BDIXActivityTest {

    @Rule
    public FakeApi api = new FakeApi();

    @Test
    public void collectionsListTheirSitesAndATapOpensTheLink() throws Exception {
        // Four entries: Movies with one site at 0, FTP with sites F1 and F2 at 1, a null at 2, and
        // Empty with no sites at 3.
        api.answer("bdix", "{\"status\":0,\"site_list\":["
                + "{\"collection_name\":\"Movies\",\"collection_items\":[{\"title\":\"M1\",\"link\":\"http://m1.local/\"}]},"
                + "{\"collection_name\":\"FTP\",\"collection_items\":["
                + "{\"title\":\"F1\",\"link\":\"http://f1.local/\"},{\"title\":\"F2\",\"link\":\"http://f2.local/\"}]},"
                + "null,{\"collection_name\":\"Empty\",\"collection_items\":[]}]}");
        BDIXActivity activity = Robolectric.buildActivity(BDIXActivity.class).setup().get();
        Device.run(1000);
        layOut(activity);
        RecyclerView collections = activity.findViewById(R.id.recyclerView);
        View ftp = row(collections, 1);
        assertEquals("FTP", ((TextView) ftp.findViewById(R.id.tvCategoryName)).getText().toString());
        // FTP, though not the first collection, is expected open on arrival; the minus icon closes
        // it and tapping its name opens it again.
        assertOpen(ftp, true);
        ftp.findViewById(R.id.imageViewMinus).performClick();
        assertOpen(ftp, false);
        ftp.findViewById(R.id.tvCategoryName).performClick();
        assertOpen(ftp, true);
        // Row 1 of FTP's nested list is its second site, F2.
        View f2 = row(ftp.findViewById(R.id.recyclerViewChannel), 1);
        assertEquals("F2", ((TextView) f2.findViewById(R.id.tvChannelName)).getText().toString());

        f2.findViewById(R.id.cardViewItem).performClick();
        // The intent from onItemChannel: ACTION_VIEW with F2's link as its data.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://f2.local/"), browser.getData());

        // The null entry's row is collapsed to height 0. When that holder is rebound to Movies at
        // 0, its height must return to WRAP_CONTENT, so a reused row does not stay hidden.
        assertEquals(0, row(collections, 2).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reuse(collections, 2, 0).itemView.getLayoutParams().height);
        RecyclerView sites = ftp.findViewById(R.id.recyclerViewChannel);
        // Rebinding FTP's row to Empty, which has no sites, must clear the nested list's adapter
        // so FTP's sites do not linger.
        reuse(collections, 1, 3);
        assertNull(sites.getAdapter());
    }

    @Test
    public void aFailedFetchSaysSo() throws Exception {
        // Status 1 takes the failure branch even though the request succeeds.
        api.answer("bdix", "{\"status\":1}");
        BDIXActivity activity = Robolectric.buildActivity(BDIXActivity.class).setup().get();
        Device.run(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMessage).getVisibility());
    }
}
