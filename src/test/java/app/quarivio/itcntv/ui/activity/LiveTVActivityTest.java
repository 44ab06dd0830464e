/*
 * Robolectric tests for LiveTVActivity against FakeApi, plus helpers that BDIXActivityTest reuses.
 * layOut forces a 1080x1920 layout pass, row looks up a laid-out row, assertOpen checks a category
 * row's open or closed state, and reuse rebinds a holder to another position. Each test answers
 * "playlist" as needed, then calls open(), which builds the activity, calls Device.run(1000) and
 * lays it out. The tests cover the player intent and its extras, how categories toggle, and rows
 * showing stale content after rebinding. They also check that an unanswered fetch shows the
 * failure message.
 */
package app.quarivio.itcntv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.FakeApi;
import app.quarivio.itcntv.R;
import app.quarivio.itcntv.stubs.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTVActivityTest {

    /**
     * Three entries: News (N1, N2) at 0, a null at 1 and Sports (S1, S2) at 2. Every logo lies
     * under live/, which FakeApi never answers, so image loads stay pending. S2's link is the rtsp
     * URL that the player test expects.
     */
    static final String PLAYLIST = "{\"status\":0,\"category_list\":["
            + "{\"category_name\":\"News\",\"channel_list\":["
            + "{\"title\":\"N1\",\"link\":\"http://localhost:8089/n1.m3u8\",\"image_url\":\"http://localhost:8089/live/logo.png\",\"category\":\"News\"},"
            + "{\"title\":\"N2\",\"link\":\"http://localhost:8089/n2.mpd\",\"image_url\":\"http://localhost:8089/live/logo.png\",\"category\":\"News\"}]},"
            + "null,"
            + "{\"category_name\":\"Sports\",\"channel_list\":["
            + "{\"title\":\"S1\",\"link\":\"http://localhost:8089/s1.mp4\",\"image_url\":\"http://localhost:8089/live/logo.png\",\"category\":\"Sports\"},"
            + "{\"title\":\"S2\",\"link\":\"rtsp://localhost:8554/s2\",\"image_url\":\"http://localhost:8089/live/logo.png\",\"category\":\"Sports\"}]}]}";

    @Rule
    public FakeApi api = new FakeApi();

    @Before
    public void device() throws Exception {
        // A @Rule wraps @Before methods, so FakeApi's server is already listening when this runs.
        Device.setUp("Bangladesh", false);
    }

    private LiveTVActivity open() throws Exception {
        LiveTVActivity activity = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        // Every check after open() expects the fetch's result, or its failure, to be showing by
        // now.
        Device.run(1000);
        layOut(activity);
        return activity;
    }

    /**
     * Measures and lays out the whole window at exactly 1080x1920 px, so RecyclerView creates,
     * binds and sizes rows for the current adapter and open state.
     */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView list, int position) {
        // Only works for a position that has a laid-out holder; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aChannelTapOpensThePlayerWithThatChannel() throws Exception {
        api.answer("playlist", PLAYLIST);
        LiveTVActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.recyclerView);
        // Sports is at 2 because of the null at 1. Tapping its name opens the grid, and the second
        // layOut binds the grid's rows, so row 1 is S2.
        RecyclerView grid = row(categories, 2).findViewById(R.id.recyclerViewChannel);
        row(categories, 2).findViewById(R.id.tvCategoryName).performClick();
        layOut(activity);
        row(grid, 1).performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtsp://localhost:8554/s2", player.getStringExtra("source_url"));
        assertEquals("Sports", player.getStringExtra("category_name"));
        assertEquals("S2", player.getStringExtra("channel_name"));
        // 3 counts the null entry too, showing the parsed list is stored as it is.
        assertEquals(3, LiveTVActivity.allChannelsPublic.size());
    }

    @Test
    public void onlyTheFirstCategoryStartsOpenAndNamesAndIconsToggleTheGrid() throws Exception {
        api.answer("playlist", PLAYLIST);
        LiveTVActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.recyclerView);
        View news = row(categories, 0);
        View sports = row(categories, 2);
        assertEquals("News", ((TextView) news.findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(View.VISIBLE, news.findViewById(R.id.recyclerViewChannel).getVisibility());
        assertEquals(View.GONE, sports.findViewById(R.id.recyclerViewChannel).getVisibility());
        RecyclerView newsGrid = news.findViewById(R.id.recyclerViewChannel);
        // News, the first category, starts open with both channels, and its rows have a real
        // height.
        assertEquals(2, newsGrid.getAdapter().getItemCount());
        assertTrue(row(newsGrid, 1).getHeight() > 0);
        // The null entry at 1 gets a zero-height row.
        assertEquals(0, row(categories, 1).getLayoutParams().height);

        // The add icon only opens, so a second tap keeps Sports open. The minus icon closes it,
        // and the name toggles the row either way: it opens Sports and closes News.
        sports.findViewById(R.id.imageViewAdd).performClick();
        assertOpen(sports, true);
        sports.findViewById(R.id.imageViewAdd).performClick();
        assertOpen(sports, true);
        sports.findViewById(R.id.imageViewMinus).performClick();
        assertOpen(sports, false);
        sports.findViewById(R.id.tvCategoryName).performClick();
        assertOpen(sports, true);
        news.findViewById(R.id.tvCategoryName).performClick();
        assertOpen(news, false);
    }

    /**
     * An open row shows its grid and the minus icon and hides the add icon; a closed row is the
     * reverse.
     */
    static void assertOpen(View row, boolean open) {
        assertEquals(open ? View.VISIBLE : View.GONE, row.findViewById(R.id.recyclerViewChannel).getVisibility());
        assertEquals(open ? View.VISIBLE : View.GONE, row.findViewById(R.id.imageViewMinus).getVisibility());
        assertEquals(open ? View.GONE : View.VISIBLE, row.findViewById(R.id.imageViewAdd).getVisibility());
    }

    /** As a row scrolled out is bound again for another place in the list. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder reuse(RecyclerView list, int from, int to) {
        // Rebinds the holder shown at from with the data for position to, without moving it, as
        // RecyclerView does for a recycled row. The unchecked warning comes from calling
        // bindViewHolder through the wildcard-typed adapter.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(holder, to);
        return holder;
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnCategoryAndLogo() throws Exception {
        // Adds a channel-less Empty category after the null and empties N2's image_url. The
        // categories are now News at 0, null at 1, Empty at 2 and Sports at 3.
        api.answer("playlist", PLAYLIST.replace("null,", "null,{\"category_name\":\"Empty\",\"channel_list\":[]},")
                .replace("http://localhost:8089/live/logo.png\",\"category\":\"News\"}]", "\",\"category\":\"News\"}]"));
        LiveTVActivity activity = open();
        RecyclerView categories = activity.findViewById(R.id.recyclerView);
        RecyclerView grid = row(categories, 0).findViewById(R.id.recyclerViewChannel);
        ImageView logo = row(grid, 0).findViewById(R.id.imageViewChannel);
        // Painting N1's logo red means any leftover image would show. Rebinding that holder to N2,
        // whose image_url is empty, must put back the apps_logo placeholder.
        logo.setImageDrawable(new ColorDrawable(Color.RED));
        reuse(grid, 0, 1);
        assertEquals(R.drawable.apps_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // The null row's holder, rebound to Sports at 3, must get WRAP_CONTENT height back.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reuse(categories, 1, 3).itemView.getLayoutParams().height);
        // News's row, rebound to Empty at 2, must drop its grid's adapter so N1 and N2 no longer
        // show.
        reuse(categories, 0, 2);
        assertNull(grid.getAdapter());
    }

    @Test
    public void aFailedFetchSaysSo() throws Exception {
        // No answer is set, so FakeApi returns 404, the body is null and the failure branch runs:
        // the message shows load_failed and the list gets no adapter.
        LiveTVActivity activity = open();
        TextView message = activity.findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.load_failed), message.getText().toString());
        assertSame(null, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter());
    }
}
