/*
 * Checks VideoPlayerActivity under Robolectric: the media source chosen for each kind of URL,
 * stepping through channels, the channel drawer, play/pause and D-pad keys, full screen, the error
 * dialog and keeping the channel over recreation and rotation. Most tests go through play(), which
 * opens LiveTVActivity on the fake playlist, taps a channel and builds the player from the intent
 * Live TV started, so the extras are whatever that screen sends. playing() reads the one media
 * item's URI, drawerOpen() pumps frames until the drawer's slide settles, and drawer() renders the
 * slider rows as text with the highlighted row in brackets. The playlist holds six channels in the
 * order N1, N2, N3, S1, S2, S3, and the stepping tests show Next and Previous crossing from one
 * category into the other.
 */
package app.quarivio.itcntv.ui.activity;

import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.layOut;
import static app.quarivio.itcntv.ui.activity.LiveTVActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.FakeApi;
import app.quarivio.itcntv.R;
import app.quarivio.itcntv.stubs.Device;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private static final String N1 = "http://localhost:8089/live/n1/index.m3u8";
    private static final String N3 = "rtsp://localhost:8554/n3";
    private static final String S1 = "http://localhost:8089/live/s1.mp4";
    private static final String S2 = "http://localhost:8089/live/s2.ism/Manifest";
    private static final String S3 = "rtmp://localhost:1935/live/s3";

    /**
     * Two categories of three channels, one of each kind of link. The test API holds HTTP streams
     * open without answering; the RTSP and RTMP stand-ins fail at once.
     */
    private static final String PLAYLIST = "{\"status\":0,\"category_list\":["
            + "{\"category_name\":\"News\",\"channel_list\":["
            + channel("N1", N1, "News") + ","
            + channel("N2", "http://localhost:8089/live/n2/manifest.mpd", "News") + ","
            + channel("N3", N3, "News") + "]},"
            + "{\"category_name\":\"Sports\",\"channel_list\":["
            + channel("S1", S1, "Sports") + ","
            + channel("S2", S2, "Sports") + ","
            + channel("S3", S3, "Sports") + "]}]}";

    /**
     * The parts are joined without escaping, so a title or link must not contain a double quote;
     * image_url is always empty.
     */
    private static String channel(String title, String link, String category) {
        return "{\"title\":\"" + title + "\",\"link\":\"" + link + "\",\"image_url\":\"\",\"category\":\"" + category + "\"}";
    }

    @Rule
    public FakeApi api = new FakeApi();

    @Before
    public void deviceAndServer() throws Exception {
        Device.setUp("Bangladesh", false);
        // Every LiveTVActivity opened by play() loads this list.
        api.answer("playlist", PLAYLIST);
    }

    /** Opens Live TV, taps the channel at that place of that category, and opens what it starts. */
    private ActivityController<VideoPlayerActivity> play(int category, int channel) throws Exception {
        // Device.run lets the playlist answer arrive, and layOut measures the screen so the
        // RecyclerView has rows to click.
        LiveTVActivity liveTV = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        Device.run(1000);
        layOut(liveTV);
        RecyclerView categories = liveTV.findViewById(R.id.recyclerView);
        View row = row(categories, category);
        // The first category's channels are read without a tap; any other category is tapped by
        // name and laid out again before its channel list is read.
        if (category > 0) {
            row.findViewById(R.id.tvCategoryName).performClick();
            layOut(liveTV);
        }
        row(row.findViewById(R.id.recyclerViewChannel), channel).performClick();
        // The player is built from the intent Live TV started, so it gets the same extras a real
        // tap would.
        Intent intent = shadowOf(liveTV).getNextStartedActivity();
        // The controller is returned so tests can save state, destroy or change configuration.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static String playing(VideoPlayerActivity activity) {
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Exactly one item must be loaded: changing channel replaces the item instead of adding
        // one.
        assertEquals(1, player.getMediaItemCount());
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Lets the drawer's slide run its frames, then tells whether it is open. */
    private static boolean drawerOpen(VideoPlayerActivity activity) {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayoutFilter);
        // 40 frames of 16 ms give 640 ms of main-looper time, and computeScroll is called each
        // frame to move the drawer on toward its open or closed position.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    private static void key(VideoPlayerActivity activity, int keyCode) {
        // Calls onKeyDown directly rather than dispatching through the window.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The drawer's rows: "number. title", with the highlighted one in brackets. */
    private static List<String> drawer(VideoPlayerActivity activity) {
        // Laying out first makes the slider bind its rows before they are read.
        layOut(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerViewSlider);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            String text = ((TextView) row.findViewById(R.id.tvSerial)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvChannelName)).getText();
            // A row counts as highlighted when its background was made from
            // focus_background_slider.
            boolean lit = shadowOf(row.findViewById(R.id.lySelected).getBackground()).getCreatedFromResId() == R.drawable.focus_background_slider;
            rows.add(lit ? "[" + text + "]" : text);
        }
        return rows;
    }

    @Test
    public void eachLinkIsPreparedWithTheSourceItsUrlCallsFor() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        assertEquals(N1, playing(activity));
        assertTrue(activity.mediaSource instanceof HlsMediaSource);
        // From N1 (HLS), five Next taps reach N2 DASH, N3 RTSP, S1 progressive, S2 smooth
        // streaming and S3, which goes through a progressive source.
        Class<?>[] kinds = {DashMediaSource.class, RtspMediaSource.class, ProgressiveMediaSource.class,
                SsMediaSource.class, ProgressiveMediaSource.class};
        for (Class<?> kind : kinds) {
            activity.findViewById(R.id.imageViewNext).performClick();
            assertEquals(kind, activity.mediaSource.getClass());
        }
        assertEquals(S3, playing(activity));
    }

    @Test
    public void rtmpLinksGoThroughTheRtmpDataSourceAndAFailedStreamSkipsToTheNextChannel() throws Exception {
        // Category 1, place 2 is S3, the RTMP link and the last channel.
        VideoPlayerActivity activity = play(1, 2).get();
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        // Up to 200 rounds wait for the error; the sleep gives the loader thread real time and
        // idleFor runs what it posted to the main thread.
        for (int i = 0; i < 200 && player.getPlayerError() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(player.getPlayerError().getCause().getMessage().startsWith("RTMP streams are not supported here"));
        // S3 is the last channel, so the failure has nowhere to skip to and the item stays.
        assertEquals(S3, playing(activity));

        for (int i = 0; i < 3; i++) {
            // Three Previous taps go S3 to S2 to S1 to N3.
            activity.findViewById(R.id.imageViewPrevious).performClick();
        }
        assertEquals(N3, playing(activity));
        // N3 is RTSP and fails at once, so within Device.run the player skips to the next channel,
        // S1.
        Device.run(500);
        assertEquals(S1, playing(activity));
        // An HTTP link after an RTMP one still loads: the test API holds it open and it never fails.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(S1, playing(activity));
    }

    @Test
    public void playPauseButtonsAndMediaKeysKeepTheButtonsAndPlayerInStep() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        Player player = ((StyledPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
        View play = activity.findViewById(R.id.exo_play);
        View pause = activity.findViewById(R.id.exo_pause);
        assertTrue(player.getPlayWhenReady());

        // The pause button stops play and brings back the play button.
        pause.performClick();
        assertFalse(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, play.getVisibility());
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        // PLAY_PAUSE toggles from playing to paused, and MEDIA_PAUSE on a paused player keeps it
        // paused.
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.getPlayWhenReady());
        key(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.getPlayWhenReady());
        play.performClick();
        assertTrue(player.getPlayWhenReady());
        key(activity, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.getPlayWhenReady());
    }

    @Test
    public void fullScreenToggles() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        // The player opens in landscape; the full-screen button switches to unspecified and back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.img_full_scr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        activity.findViewById(R.id.img_full_scr).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aMissingSourceShowsWhoopsWithRetryAndNo() {
        // An empty source URL cannot be played, so the activity shows the "Whoops" dialog at once.
        Intent intent = new Intent().putExtra("source_url", "").putExtra("category_name", "").putExtra("channel_name", "");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Whoops", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Retry", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        // Choosing the negative button finishes the activity.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChannelWithoutCategoryOrTitlePlaysToo() {
        // Only the source URL is given; missing category and channel extras must not stop
        // playback.
        Intent intent = new Intent().putExtra("source_url", N1);
        assertEquals(N1, playing(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get()));
    }

    @Test
    public void theDrawerListsTheCategoryHighlightsThePlayingChannelAndPlaysATappedOne() throws Exception {
        // Category 0, place 1 is N2.
        VideoPlayerActivity activity = play(0, 1).get();
        View playerView = activity.findViewById(R.id.player_view);
        long now = SystemClock.uptimeMillis();
        // A tap on the player view, down and up at the same point 50 ms apart, opens the drawer on
        // the playing channel's category.
        playerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        playerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Device.run(1000);
        assertTrue(drawerOpen(activity));
        assertEquals("News", ((TextView) activity.findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(List.of("1. N1", "[2. N2]", "3. N3"), drawer(activity));

        // Moving to Sports shows its channels with none highlighted, since N2 is in News.
        activity.findViewById(R.id.rlCategoryNext).performClick();
        assertEquals("Sports", ((TextView) activity.findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(List.of("1. S1", "2. S2", "3. S3"), drawer(activity));
        // Tapping a row plays it and closes the drawer.
        row(activity.findViewById(R.id.recyclerViewSlider), 1).performClick();
        Device.run(500);
        assertEquals(S2, playing(activity));
        assertFalse(drawerOpen(activity));
        assertEquals(List.of("1. S1", "[2. S2]", "3. S3"), drawer(activity));

        // The grid button reopens the drawer on the category of the playing channel.
        activity.findViewById(R.id.imageView_grid_channel).performClick();
        Device.run(500);
        assertTrue(drawerOpen(activity));
        assertEquals("Sports", ((TextView) activity.findViewById(R.id.tvCategoryName)).getText().toString());
        assertEquals(List.of("1. S1", "[2. S2]", "3. S3"), drawer(activity));
        // A row that showed another channel's logo is bound again by the tap.
        RecyclerView slider = activity.findViewById(R.id.recyclerViewSlider);
        // The logo of the row at place 2 is replaced with a plain colour so its rebinding can be
        // seen.
        ImageView logo = row(slider, 2).findViewById(R.id.imageViewChannel);
        logo.setImageDrawable(new ColorDrawable(Color.RED));
        row(slider, 0).performClick();
        assertEquals(List.of("[1. S1]", "2. S2", "3. S3"), drawer(activity));
        // With an empty image_url the rebound row shows the apps_logo drawable again.
        assertEquals(R.drawable.apps_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void categoryArrowsAndKeysStopAtTheEnds() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        // DPAD_LEFT with the drawer closed opens it.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        Device.run(1000);
        assertTrue(drawerOpen(activity));
        TextView category = activity.findViewById(R.id.tvCategoryName);
        // Back at the first category keeps News, and Right moves to Sports; at Sports both Right
        // and Next keep Sports.
        activity.findViewById(R.id.rlCategoryBack).performClick();
        assertEquals("News", category.getText().toString());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Sports", category.getText().toString());
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        activity.findViewById(R.id.rlCategoryNext).performClick();
        assertEquals("Sports", category.getText().toString());
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("News", category.getText().toString());
        // Browsing categories never changes what is playing.
        assertEquals(N1, playing(activity));
    }

    @Test
    public void keysStepChannelsOnlyWithTheDrawerClosedAndBackClosesItFirst() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        // With the drawer closed, DPAD_UP and CHANNEL_UP step forward and CHANNEL_DOWN and
        // DPAD_DOWN step back: N1 to N2, back to N1, on to N2 and back to N1.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://localhost:8089/live/n2/manifest.mpd", playing(activity));
        key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(N1, playing(activity));
        key(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(N1, playing(activity));

        // MENU opens the drawer, and with it open DPAD_UP no longer changes channel.
        key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(drawerOpen(activity));
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(N1, playing(activity));
        // BACK first closes the drawer without finishing, ENTER toggles the drawer, and only BACK
        // with the drawer closed finishes the activity.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(drawerOpen(activity));
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertTrue(drawerOpen(activity));
        key(activity, KeyEvent.KEYCODE_ENTER);
        assertFalse(drawerOpen(activity));
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void steppingStopsAtTheFirstAndLastChannel() throws Exception {
        VideoPlayerActivity activity = play(0, 0).get();
        // Previous on the first channel stays on N1; five Next taps reach S3 and the sixth has no
        // effect.
        activity.findViewById(R.id.imageViewPrevious).performClick();
        assertEquals(N1, playing(activity));
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.imageViewNext).performClick();
        }
        assertEquals(S3, playing(activity));
    }

    @Test
    public void theChannelAndItsPlaceSurviveRecreation() throws Exception {
        // Category 1, place 0 is S1; one Next tap moves to S2.
        ActivityController<VideoPlayerActivity> controller = play(1, 0);
        controller.get().findViewById(R.id.imageViewNext).performClick();
        Bundle state = new Bundle();
        // The state is saved and the old activity is fully torn down before a new one is built
        // from the same intent and bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, controller.getIntent())
                .setup(state).get();
        // The new activity plays the saved S2, not the S1 in the intent.
        assertEquals(S2, playing(activity));

        key(activity, KeyEvent.KEYCODE_MENU);
        Device.run(1000);
        assertEquals("Sports", ((TextView) activity.findViewById(R.id.tvCategoryName)).getText().toString());
        // The drawer still knows S2's category and place.
        assertEquals(List.of("1. S1", "[2. S2]", "3. S3"), drawer(activity));
        key(activity, KeyEvent.KEYCODE_BACK);
        // The place survives too: CHANNEL_UP from S2 reaches S3.
        key(activity, KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(S3, playing(activity));
    }

    @Test
    public void turningToLandscapeKeepsThePlayerAndItStillSteps() throws Exception {
        ActivityController<VideoPlayerActivity> controller = play(1, 0);
        VideoPlayerActivity before = controller.get();
        Configuration landscape = new Configuration(before.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The assertSame below shows the rotation is handled without building a new activity.
        controller.configurationChange(landscape);
        assertSame(before, controller.get());
        before.findViewById(R.id.imageViewNext).performClick();
        // After rotating, Next still steps from S1 to S2.
        assertEquals(S2, playing(before));
    }
}
