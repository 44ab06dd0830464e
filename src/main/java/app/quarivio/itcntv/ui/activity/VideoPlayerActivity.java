/*
 * Plays one live stream full screen with ExoPlayer and lets the viewer switch channels with
 * on-screen arrows, remote keys, a side drawer of categories, or automatically when playback
 * fails. onCreate takes the starting link, category name and channel name from the intent extras.
 * It reads the category list that LiveTVActivity.allChannelsPublic holds and flattens it into
 * allChannels, so next and previous move through every channel in category order. The drawer list
 * is fetched over Retrofit the first time the drawer opens; its adapter calls back into
 * onItemSliderChannel. Each switch updates the shared fields video_url, category_name,
 * channel_name, currentView, channelPosition and channelPositionAll before initPlayer replaces the
 * media item, so those fields must stay in step with the stream that is playing.
 */
package app.quarivio.itcntv.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.adapter.SliderChannelAdapter;
import app.quarivio.itcntv.model.Category;
import app.quarivio.itcntv.model.Channel;
import app.quarivio.itcntv.model.PlayListResponse;
import app.quarivio.itcntv.network.RetrofitClient;
import app.quarivio.itcntv.utils.OnSwipeTouchListener;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the SliderChannelAdapter listener, so a tap on a drawer row reaches
 * onItemSliderChannel with the tapped Channel and its index inside the category being shown.
 */
public class VideoPlayerActivity extends AppCompatActivity implements SliderChannelAdapter.AllActionListener {

    private StyledPlayerView playerView;
    private ImageView exo_play, exo_pause;
    private ImageView imageView_resize_mode;
    private ImageView imgFull = null;
    private ProgressBar progressBar;
    private RelativeLayout rlLayoutControl;
    private RelativeLayout rlVideoControl;
    /**
     * Link of the stream now playing. It is rewritten before every initPlayer call and is also the
     * value retry() replays.
     */
    private String video_url = "";
    /**
     * Category and channel names are matched case-insensitively against titles to recover list
     * positions. A null or empty name skips those lookups, and the earlier positions stay as they
     * were.
     */
    private String category_name = null;
    private String channel_name = null;

    private ExoPlayer player;
    private DefaultBandwidthMeter BANDWIDTH_METER;
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * Tracks which branch the full-screen button takes next. initPlayer sets it to true on every
     * stream change.
     */
    private boolean isLandScape = false;
    /**
     * Position in the five-step resize cycle. Each tap applies the mode for the current value and
     * then moves it one step on, wrapping from 4 back to 0.
     */
    int resizeModeIndex = 0;

    /**
     * Categories handed over by LiveTVActivity. Channel switches use this list to find the
     * category index of the new channel.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * Categories fetched for the drawer. currentView indexes into this list too, and the category
     * arrows only move while it holds entries.
     */
    private List<Category> categoryListSlider = new ArrayList<>();
    /**
     * Every channel of every category, in category order and then channel order. For example,
     * categories of 3 and 4 channels give indexes 0 to 6, where index 3 is the first channel of
     * the second category.
     */
    private List<Channel> allChannels = new ArrayList<>();

    private DrawerLayout drawerLayoutFilter;

    private SliderChannelAdapter sliderChannelAdapter;

    private RecyclerView recyclerViewSlider;
    private LinearLayoutManager llmSlider;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private GridLayoutManager glm;

    private ImageView imageViewNotFoundSlider;
    private ProgressBar progressBarSlider;
    private RelativeLayout rlCategoryHead, rlCategoryBack, rlCategoryNext;

    private ImageView imageView_grid_channel;
    private TextView tvCategoryName;
    private ImageView imageViewPrevious, imageViewNext, imageViewNotFound;
    /**
     * Index of the category whose channels the drawer shows, and of the playing channel's category
     * after a switch. It falls back to 0 when no category name matches.
     */
    private int currentView = 0;
    /**
     * Index of the playing channel inside its own category, which is what the drawer list scrolls
     * to.
     */
    private int channelPosition = 0;
    /**
     * Index of the playing channel in allChannels. Next and previous step this by one. Duplicate
     * titles resolve to the first match, so the search always lands on the earliest entry with
     * that name.
     */
    private int channelPositionAll = 0;

    /**
     * Passing true attaches the bandwidth meter as transfer listener so stream reads feed its
     * estimate. Passing false builds a factory with no listener, which the DASH and
     * SmoothStreaming manifests use.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    MediaItem mediaItem;
    Uri uri;
    MediaSource mediaSource;

    /**
     * Reads mediaDataSourceFactory, so initPlayer must assign it before calling here. The
     * mediaItem argument is overwritten from url, so only url and uri decide the source.
     */
    private MediaSource buildMediaSource(Uri uri, MediaItem mediaItem, String url) {
        // Util.inferContentType returns one of the C.CONTENT_TYPE_* constants. Any other value
        // throws, so a new type needs its own case.
        int type = Util.inferContentType(uri);
        mediaItem = MediaItem.fromUri(url);
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                // Media chunks load through mediaDataSourceFactory, which is metered or RTMP,
                // while the manifest uses a separate unmetered HTTP factory.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case C.CONTENT_TYPE_RTSP:
                // RTSP carries its own transport, so this case ignores mediaDataSourceFactory and
                // builds the item from the parsed uri.
                return new RtspMediaSource.Factory().createMediaSource(MediaItem.fromUri(uri));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private RtmpDataSource.Factory buildRtmpDataSourceFactory() {
        return new RtmpDataSource.Factory();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, so these two calls
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Extras carry source_url, category_name and channel_name. An empty or missing source_url
        // sends the screen to the error dialog instead of the lookups.
        final Bundle bundle = getIntent().getExtras();
        // On re-creation the saved keys restore names and indexes. The category list is taken
        // again from LiveTVActivity, but allChannels is not filled on this path, so next and
        // previous stay inactive until the drawer list loads and rebuilds it.
        if (savedInstanceState != null) {
            //this will called when you return from background
            video_url = savedInstanceState.getString("video_url");
            category_name = savedInstanceState.getString("category_name");
            channel_name = savedInstanceState.getString("channel_name");
            currentView = savedInstanceState.getInt("currentView");
            channelPosition = savedInstanceState.getInt("channelPosition");
            categoryList = LiveTVActivity.allChannelsPublic;
        } else {
            //this will called when activity started
            if (!bundle.getString("source_url", "").isEmpty()) {
                video_url = bundle.getString("source_url");
                if (!bundle.getString("category_name", "").isEmpty()) {
                    category_name = bundle.getString("category_name");
                }
                if (!bundle.getString("channel_name", "").isEmpty()) {
                    channel_name = bundle.getString("channel_name");
                }

                // Shares the list object held by LiveTVActivity. The code here only reads it and
                // assigns its own fields.
                categoryList = LiveTVActivity.allChannelsPublic;
                // Flattening order decides what next and previous mean. For example, with category
                // A holding channels a1 and a2, and category B holding b1, pressing next on a2
                // plays b1.
                allChannels.clear();
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i) != null && categoryList.size() > 0) {
                        allChannels.addAll(categoryList.get(i).getChannelList());
                    }
                }
                // The first category whose name matches case-insensitively becomes currentView.
                // With no match, currentView stays 0 and the channel search below looks inside
                // category 0.
                if (category_name != null && category_name != "") {
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (categoryList.get(i).getCategoryName() != null && categoryList.get(i).getCategoryName() != ""
                                && categoryList.get(i).getCategoryName().equalsIgnoreCase(category_name)) {
                            currentView = i;
                            break;
                        }
                    }
                }
                // Finds the channel's index within the chosen category for the drawer highlight.
                // The search after it finds the same channel in the flattened list for stepping.
                if (channel_name != null && channel_name != "") {
                    for (int i = 0; i < categoryList.get(currentView).getChannelList().size(); i++) {
                        if (categoryList.get(currentView).getChannelList().get(i).getTitle() != null && categoryList.get(currentView).getChannelList().get(i).getTitle() != ""
                                && categoryList.get(currentView).getChannelList().get(i).getTitle().equalsIgnoreCase(channel_name)) {
                            channelPosition = i;
                            break;
                        }
                    }
                }
                if (channel_name != null && channel_name != "") {
                    for (int i = 0; i < allChannels.size(); i++) {
                        if (allChannels.get(i).getTitle() != null && allChannels.get(i).getTitle() != ""
                                && allChannels.get(i).getTitle().equalsIgnoreCase(channel_name)) {
                            channelPositionAll = i;
                            break;
                        }
                    }
                }
            } else {
                // Shows a non-cancelable dialog. setup still continues below, and initPlayer runs
                // with the current empty link.
                errorDialog();
            }
        }

        recyclerViewSlider = findViewById(R.id.recyclerViewSlider);
        imageViewNotFoundSlider = findViewById(R.id.imageViewNotFoundSlider);
        progressBarSlider = findViewById(R.id.progressBarSlider);
        rlCategoryHead = findViewById(R.id.rlCategoryHead);

        imgFull = findViewById(R.id.img_full_scr);
        imageView_resize_mode = findViewById(R.id.imageView_resize_mode);
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progressBar);
        rlLayoutControl = findViewById(R.id.rlLayoutControl);
        rlVideoControl = findViewById(R.id.rlVideoControl);
        imageView_grid_channel = findViewById(R.id.imageView_grid_channel);
        exo_play = findViewById(R.id.exo_play);
        exo_pause = findViewById(R.id.exo_pause);
        // The spinner shows until the player listener reports STATE_READY. Both play and pause
        // buttons stay hidden until then.
        progressBar.setVisibility(View.VISIBLE);
        exo_play.setVisibility(View.GONE);
        exo_pause.setVisibility(View.GONE);

        drawerLayoutFilter = findViewById(R.id.drawerLayoutFilter);

        tvCategoryName = findViewById(R.id.tvCategoryName);
        rlCategoryBack = findViewById(R.id.rlCategoryBack);
        rlCategoryNext = findViewById(R.id.rlCategoryNext);
        imageViewPrevious = findViewById(R.id.imageViewPrevious);
        imageViewNext = findViewById(R.id.imageViewNext);

        imageViewPrevious.setVisibility(View.VISIBLE);
        imageViewNext.setVisibility(View.VISIBLE);

        imageViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemChannelBack();
            }
        });
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemChannelNext();
            }
        });

        rlCategoryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemCategoryBack();
            }
        });
        rlCategoryNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemCategoryNext();
            }
        });

        // The meter is created before the player is built and before initPlayer, because
        // buildDataSourceFactory(true) reads this field.
        BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(this).build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        // A single ExoPlayer instance lives for the whole activity. Channel switches replace its
        // media rather than building a new player.
        player = new ExoPlayer.Builder(VideoPlayerActivity.this).setTrackSelector(trackSelector).build();

        // Starts the first stream. Listeners are attached afterwards, which works because prepare
        // runs asynchronously and state changes arrive later on the main thread.
        initPlayer(video_url);

        exo_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    exo_play.setVisibility(View.GONE);
                    exo_pause.setVisibility(View.VISIBLE);
                    player.play();
                }
            }
        });
        exo_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    exo_play.setVisibility(View.VISIBLE);
                    exo_pause.setVisibility(View.GONE);
                    player.pause();
                }
            }
        });

        imageView_grid_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerOpen();
            }
        });

        // Tap Slide
        playerView.setOnTouchListener(new OnSwipeTouchListener(VideoPlayerActivity.this) {
            @Override
            public void onTouch() {
                // Same toggle as drawerOpen(): a tap closes an open drawer, or opens it and then
                // reuses the cached categories or fetches them once.
                if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    drawerLayoutFilter.closeDrawers();
                } else {
                    drawerLayoutFilter.openDrawer(Gravity.START);
                    if (categoryListSlider != null && categoryListSlider.size() != 0) {
                        showListSlider(categoryListSlider);
                    } else {
                        getPlayListSlider();
                    }
                }
                // Shows the controls on every tap, because the controller is set not to hide on
                // touch.
                playerView.showController();
            }
        });

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                // A failed stream is skipped by moving to the next channel in allChannels. On the
                // last channel onItemChannelNext does nothing, so the error stays on screen.
                onItemChannelNext();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // READY means media is decoded and can play. Keeping the screen on here stops the
                // display from sleeping during long viewing.
                if (playbackState == Player.STATE_READY) {
                    exo_pause.setVisibility(View.VISIBLE);
                    exo_play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    playerView.setKeepScreenOn(true);
                } else if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Buffering always re-arms play-when-ready, so a stream that rebuffers after
                    // being paused starts playing again once ready.
                    player.setPlayWhenReady(true);
                } else {
                    // IDLE and ENDED hide the spinner and let the screen sleep again.
                    progressBar.setVisibility(View.GONE);
                    playerView.setKeepScreenOn(false);
                }
            }
        });

        // The resize button is hidden, so this cycle runs only if something makes the view visible
        // again.
        imageView_resize_mode.setVisibility(View.GONE);
        imageView_resize_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step applies a mode and toasts its name. Starting from 0, five taps give
                // FIXED WIDTH, FIXED HEIGHT, FILL, FIT and ZOOM, then the sixth tap repeats FIXED
                // WIDTH.
                if (resizeModeIndex == 0) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    resizeModeIndex = 1;
                    Toast.makeText(getApplicationContext(), "FIXED WIDTH", Toast.LENGTH_SHORT).show();
                } else if (resizeModeIndex == 1) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    resizeModeIndex = 2;
                    Toast.makeText(getApplicationContext(), "FIXED HEIGHT", Toast.LENGTH_SHORT).show();
                } else if (resizeModeIndex == 2) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    resizeModeIndex = 3;
                    Toast.makeText(getApplicationContext(), "FILL", Toast.LENGTH_SHORT).show();
                } else if (resizeModeIndex == 3) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    resizeModeIndex = 4;
                    Toast.makeText(getApplicationContext(), "FIT", Toast.LENGTH_SHORT).show();
                } else if (resizeModeIndex == 4) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    resizeModeIndex = 0;
                    Toast.makeText(getApplicationContext(), "ZOOM", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imgFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering full screen hides the status and navigation bars, forces landscape and
                // fills the view. Leaving keeps the status bar hidden, frees the orientation and
                // fits by width.
                if (!isLandScape) {
                    imgFull.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this.getApplicationContext(), R.drawable.ic_exit_full_screen));
                    // set full screen
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    // Changing the requested orientation can re-create the activity, and the
                    // saved-state keys carry the link and positions across that.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // change height & width of player view
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    playerView.setLayoutParams(params);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    isLandScape = true;
                } else {
                    imgFull.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this.getApplicationContext(), R.drawable.exo_controls_fullscreen_enter));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    // UNSPECIFIED hands orientation back to the system and sensor, instead of
                    // forcing portrait.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // change height & width of player view
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    playerView.setLayoutParams(params);
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    isLandScape = false;
                }
            }
        });
    }

    /**
     * Toggles the drawer. When it opens, the drawer reuses the cached category list when it has
     * entries, otherwise it starts the network fetch.
     */
    private void drawerOpen() {
        if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
            drawerLayoutFilter.closeDrawers();
        } else {
            drawerLayoutFilter.openDrawer(Gravity.START);
            if (categoryListSlider != null && categoryListSlider.size() != 0) {
                showListSlider(categoryListSlider);
            } else {
                getPlayListSlider();
            }
        }
    }

    /**
     * Asynchronous fetch. The callbacks run later on the main thread, so views are updated
     * directly inside them.
     */
    private void getPlayListSlider() {
        progressBarSlider.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().getApi().getPlayList().enqueue(new Callback<PlayListResponse>() {
            @Override
            public void onResponse(Call<PlayListResponse> call, Response<PlayListResponse> response) {
                progressBarSlider.setVisibility(View.GONE);
                try {
                    // For an unsuccessful HTTP code only the spinner is hidden, and the drawer
                    // keeps its previous content.
                    if (response.isSuccessful()) {
                        PlayListResponse playListResponse = response.body();
                        // Status 0 is treated as success. A null body or status throws here and
                        // lands in the catch, which shows the not-found image.
                        if (playListResponse.getStatus().equals(0)) {
                            categoryListSlider.clear();
                            // The field is replaced by the response's list, which becomes the
                            // cache that later drawer openings reuse.
                            categoryListSlider = playListResponse.getCategoryList();

                            showListSlider(categoryListSlider);
                        } else {
                            recyclerViewSlider.setVisibility(View.GONE);
                            rlCategoryHead.setVisibility(View.GONE);
                            imageViewNotFoundSlider.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    // Any error while reading or showing the response collapses the list and
                    // header into the not-found state.
                    recyclerViewSlider.setVisibility(View.GONE);
                    rlCategoryHead.setVisibility(View.GONE);
                    imageViewNotFoundSlider.setVisibility(View.VISIBLE);
                    progressBarSlider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<PlayListResponse> call, Throwable t) {
                // A network failure only toasts, leaving the cache empty so the next drawer
                // opening fetches again.
                progressBarSlider.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Connection Error!\nTry Again", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pausing and stopping before release lets the player free its decoder and network
        // resources while the activity ends.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
        super.onDestroy();
    }

    /**
     * Each call swaps the media in the one shared player and then reapplies the full-screen
     * landscape layout. Every channel change therefore also resets the full-screen button state.
     */
    private void initPlayer(String url) {

        // Controls auto-show and hide after 3000 ms, and touches do not hide them, so the swipe
        // listener alone decides what a tap does.
        playerView.setControllerShowTimeoutMs(3000);
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerAutoShow(true);

        mediaItem = MediaItem.fromUri(url);
        // Clearing before adding leaves exactly one source in the playlist, so the new channel
        // replaces the old one instead of queuing after it.
        player.clearMediaItems();
        // The factory is chosen from each link's scheme, as a channel switch can change it.
        mediaDataSourceFactory = url.startsWith("rtmp://") ? buildRtmpDataSourceFactory() : buildDataSourceFactory(true);
        uri = Uri.parse(url);
        // May throw IllegalStateException for an unsupported content type, which aborts this
        // method before prepare.
        mediaSource = buildMediaSource(uri, mediaItem, url);
        player.addMediaSource(mediaSource);
        playerView.setPlayer(player);
        // prepare starts loading. Playback begins once the player reaches READY, because
        // play-when-ready is set at the end of this method.
        player.prepare();

        // The exit icon shows here because the layout below is the full-screen one and isLandScape
        // becomes true.
        imgFull.setImageDrawable(ContextCompat.getDrawable(VideoPlayerActivity.this.getApplicationContext(), R.drawable.ic_exit_full_screen));

        // set full screen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // change height & width of player view
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(params);
        isLandScape = true;
        player.setPlayWhenReady(true);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    /**
     * Moves the drawer one category back without changing what plays. It needs currentView at
     * least 1 and two or more fetched categories; for example, currentView 2 shows category 1.
     * Exceptions are swallowed, so a bad entry leaves the screen unchanged.
     */
    public void onItemCategoryBack() {
        try {
            if (currentView >= 1 && categoryListSlider.size() >= 2) {
                final int position = currentView - 1;
                if (categoryListSlider.size() > position) {
                    currentView = currentView - 1;
                    // The concatenation with an empty string turns a null name into the text
                    // "null" instead of throwing.
                    tvCategoryName.setText("" + categoryListSlider.get(position).getCategoryName());
                    showListChannelSlider(categoryListSlider.get(position).getChannelList());
                }
            }
        } catch (Exception ix) {
        }
    }

    /**
     * Moves the drawer one category forward without changing playback. With 4 fetched categories,
     * currentView 2 goes to 3, and at 3 the next index 4 is out of range, so nothing happens.
     */
    public void onItemCategoryNext() {
        try {
            if (currentView >= 0 && categoryListSlider.size() != 0) {
                final int position = currentView + 1;
                if (categoryListSlider.size() > position) {
                    currentView = currentView + 1;
                    tvCategoryName.setText("" + categoryListSlider.get(position).getCategoryName());
                    showListChannelSlider(categoryListSlider.get(position).getChannelList());
                }
            }
        } catch (Exception ix) {
        }
    }

    /**
     * Plays the previous channel in allChannels. It needs channelPositionAll at least 1 and two or
     * more channels, so the first channel stays put and there is no wrap to the end.
     */
    public void onItemChannelBack() {
        try {
            if (channelPositionAll >= 1 && allChannels.size() >= 2) {
                final int position = channelPositionAll - 1;
                if (allChannels.size() > position) {
                    channelPositionAll--;
                    // Name, category and link come from the flattened list, and the category
                    // search below then syncs currentView and channelPosition with this new
                    // channel.
                    video_url = allChannels.get(position).getLink();
                    category_name = allChannels.get(position).getCategory();
                    channel_name = allChannels.get(position).getTitle();
                    channelPositionAll = position;
                    // Looks the category up in categoryList, the list from LiveTVActivity, not in
                    // the drawer's fetched list, so both lists are assumed to share category
                    // order.
                    if (category_name != null && category_name != "") {
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).getCategoryName() != null && categoryList.get(i).getCategoryName() != ""
                                    && categoryList.get(i).getCategoryName().equalsIgnoreCase(category_name)) {
                                currentView = i;
                                break;
                            }
                        }
                    }
                    if (channel_name != null && channel_name != "") {
                        for (int i = 0; i < categoryList.get(currentView).getChannelList().size(); i++) {
                            if (categoryList.get(currentView).getChannelList().get(i).getTitle() != null && categoryList.get(currentView).getChannelList().get(i).getTitle() != ""
                                    && categoryList.get(currentView).getChannelList().get(i).getTitle().equalsIgnoreCase(channel_name)) {
                                channelPosition = i;
                                // Scrolls the drawer list to the channel's index. The adapter
                                // itself is not swapped here, so the drawer may still show an
                                // earlier category.
                                recyclerViewSlider.scrollToPosition(i);
                                break;
                            }
                        }
                    }
                    // A toast names the new channel, since the controls may be hidden when the
                    // switch happens.
                    Toast.makeText(getApplicationContext(), channel_name + "", Toast.LENGTH_SHORT).show();
                    initPlayer(video_url);
                }
            }
        } catch (Exception ix) {
        }
    }

    /**
     * Plays the next channel in allChannels. With 10 channels, position 8 moves to 9, and at 9 the
     * next index 10 is out of range, so the last channel stays and there is no wrap.
     */
    public void onItemChannelNext() {
        try {
            // Both channel keys and the player-error listener land here. Any exception, such as
            // one from building the media source, is swallowed after the fields have already been
            // updated.
            if (channelPositionAll >= 0 && allChannels.size() != 0) {
                final int position = channelPositionAll + 1;
                if (allChannels.size() > position) {
                    channelPositionAll++;
                    video_url = allChannels.get(position).getLink();
                    category_name = allChannels.get(position).getCategory();
                    channel_name = allChannels.get(position).getTitle();
                    channelPositionAll = position;
                    // Resyncs the category index and in-category index for the drawer, exactly as
                    // the back direction does.
                    if (category_name != null && category_name != "") {
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).getCategoryName() != null && categoryList.get(i).getCategoryName() != ""
                                    && categoryList.get(i).getCategoryName().equalsIgnoreCase(category_name)) {
                                currentView = i;
                                break;
                            }
                        }
                    }
                    if (channel_name != null && channel_name != "") {
                        for (int i = 0; i < categoryList.get(currentView).getChannelList().size(); i++) {
                            if (categoryList.get(currentView).getChannelList().get(i).getTitle() != null && categoryList.get(currentView).getChannelList().get(i).getTitle() != ""
                                    && categoryList.get(currentView).getChannelList().get(i).getTitle().equalsIgnoreCase(channel_name)) {
                                channelPosition = i;
                                recyclerViewSlider.scrollToPosition(i);
                                break;
                            }
                        }
                    }
                    Toast.makeText(getApplicationContext(), channel_name + "", Toast.LENGTH_SHORT).show();
                    // Restarts playback with the link just taken from allChannels.
                    initPlayer(video_url);
                }
            }
        } catch (Exception ix) {
        }
    }

    /**
     * Fills the drawer from a category list and points it at the playing channel. It resets
     * currentView to 0, finds the matching category, builds the adapter and scrolls to the
     * channel.
     */
    private void showListSlider(List<Category> categoryListRecent) {
        if (categoryListRecent.size() > 0 && categoryListRecent != null) {
            // Reset first, so a missing or unmatched category name shows the first category.
            currentView = 0;
            // This rebuilds allChannels from the fetched categories before the channelPositionAll
            // lookup below, which then finds the playing channel in the fresh list.
            allChannels.clear();
            for (int i = 0; i < categoryListRecent.size(); i++) {
                if (categoryListRecent.get(i) != null && categoryListRecent.size() > 0) {
                    allChannels.addAll(categoryListRecent.get(i).getChannelList());
                }
            }
            // Here currentView is still 0, so the list shows only if the first category exists and
            // has channels. Otherwise the not-found image replaces the whole drawer.
            if (categoryListRecent.get(0) != null && categoryListRecent.get(currentView).getChannelList() != null && categoryListRecent.get(currentView).getChannelList().size() > 0) {
                recyclerViewSlider.setVisibility(View.VISIBLE);
                rlCategoryHead.setVisibility(View.VISIBLE);
                imageViewNotFoundSlider.setVisibility(View.GONE);

                // A case-insensitive name match moves the drawer to the playing channel's
                // category.
                if (category_name != null && category_name != "") {
                    for (int i = 0; i < categoryListRecent.size(); i++) {
                        if (categoryListRecent.get(i).getCategoryName() != null && categoryListRecent.get(i).getCategoryName() != ""
                                && categoryListRecent.get(i).getCategoryName().equalsIgnoreCase(category_name)) {
                            currentView = i;
                            break;
                        }
                    }
                }

                // The header shows the category the adapter is about to list, and the category
                // arrows later change it.
                tvCategoryName.setText("" + categoryListRecent.get(currentView).getCategoryName());

                // A RecyclerView cannot share a layout manager with another view, so a fresh one
                // is made for each rebuild.
                llm = new LinearLayoutManager(VideoPlayerActivity.this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerViewSlider.setNestedScrollingEnabled(false);
                recyclerViewSlider.setLayoutManager(llm);
                // The adapter receives channel_name, and the playing row is compared against that
                // name.
                sliderChannelAdapter = new SliderChannelAdapter(VideoPlayerActivity.this, categoryListRecent.get(currentView).getChannelList(), channel_name);
                recyclerViewSlider.setAdapter(sliderChannelAdapter);
                // Jumps to the top first, so a category without a matching title shows its start.
                recyclerViewSlider.scrollToPosition(0);

                if (channel_name != null && channel_name != "") {
                    for (int i = 0; i < categoryListRecent.get(currentView).getChannelList().size(); i++) {
                        if (categoryListRecent.get(currentView).getChannelList().get(i).getTitle() != null && categoryListRecent.get(currentView).getChannelList().get(i).getTitle() != ""
                                && categoryListRecent.get(currentView).getChannelList().get(i).getTitle().equalsIgnoreCase(channel_name)) {
                            channelPosition = i;
                            recyclerViewSlider.scrollToPosition(i);
                            break;
                        }
                    }
                }

                // Finds the playing channel in the rebuilt allChannels, so next and previous
                // continue from it.
                if (channel_name != null && channel_name != "") {
                    for (int i = 0; i < allChannels.size(); i++) {
                        if (allChannels.get(i).getTitle() != null && allChannels.get(i).getTitle() != ""
                                && allChannels.get(i).getTitle().equalsIgnoreCase(channel_name)) {
                            channelPositionAll = i;
                            break;
                        }
                    }
                }

            } else {
                // The first category is missing or empty, so the list and header are hidden.
                recyclerViewSlider.setVisibility(View.GONE);
                rlCategoryHead.setVisibility(View.GONE);
                imageViewNotFoundSlider.setVisibility(View.VISIBLE);
            }

        } else {
            recyclerViewSlider.setVisibility(View.GONE);
            rlCategoryHead.setVisibility(View.GONE);
            imageViewNotFoundSlider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the drawer for one category's channels, used by the category arrows. Only
     * channelPosition changes; playback and channelPositionAll stay as they are.
     */
    private void showListChannelSlider(List<Channel> channelListRecent) {
        if (channelListRecent.size() > 0 && channelListRecent != null) {
            recyclerViewSlider.setVisibility(View.VISIBLE);
            imageViewNotFoundSlider.setVisibility(View.GONE);
            rlCategoryHead.setVisibility(View.VISIBLE);

            // A new layout manager and adapter are made on every call, because the list contents
            // change wholesale.
            llm = new LinearLayoutManager(VideoPlayerActivity.this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerViewSlider.setNestedScrollingEnabled(false);
            recyclerViewSlider.setLayoutManager(llm);
            sliderChannelAdapter = new SliderChannelAdapter(VideoPlayerActivity.this, channelListRecent, channel_name);
            recyclerViewSlider.setAdapter(sliderChannelAdapter);
            // Scrolls to the top, then to the playing channel if its title appears in this
            // category.
            recyclerViewSlider.scrollToPosition(0);
            if (channel_name != null && channel_name != "") {
                // The highlight search reads the list shown.
                for (int i = 0; i < channelListRecent.size(); i++) {
                    if (channelListRecent.get(i).getTitle() != null && channelListRecent.get(i).getTitle() != ""
                            && channelListRecent.get(i).getTitle().equalsIgnoreCase(channel_name)) {
                        channelPosition = i;
                        recyclerViewSlider.scrollToPosition(i);
                        break;
                    }
                }
            }
        } else {
            // An empty channel list hides the list and header and shows the not-found image.
            recyclerViewSlider.setVisibility(View.GONE);
            rlCategoryHead.setVisibility(View.GONE);
            imageViewNotFoundSlider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter callback for a tapped row. The position is relative to the category shown, so
     * channelPositionAll is found again by title in the flattened list.
     */
    @Override
    public void onItemSliderChannel(Channel channelListRecent, int position) {
        // A channel without a link cannot be played, so the tap only shows a toast.
        if (channelListRecent != null && channelListRecent.getLink() != null) {
            channelPosition = position;
            // Closes the drawer first so the picture is not covered when the new stream starts.
            if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                drawerLayoutFilter.closeDrawers();
            }
            video_url = channelListRecent.getLink();

            category_name = channelListRecent.getCategory();
            channel_name = channelListRecent.getTitle();
            // Keeps next and previous working from the tapped channel. With no title match, the
            // old flattened index stays.
            if (channel_name != null && channel_name != "") {
                for (int i = 0; i < allChannels.size(); i++) {
                    if (allChannels.get(i).getTitle() != null && allChannels.get(i).getTitle() != ""
                            && allChannels.get(i).getTitle().equalsIgnoreCase(channel_name)) {
                        channelPositionAll = i;
                        break;
                    }
                }
            }
            // Channels chosen from the drawer go through the same initPlayer path as next and
            // previous.
            initPlayer(video_url);
        } else {
            Toast.makeText(getApplicationContext(), "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Remote and keyboard mapping. A true return consumes the key. Only DPAD up and down with the
     * drawer open reach super, so the drawer's focus can move; unlisted keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes an open drawer first. Otherwise it stops and releases the player before
            // leaving, and onDestroy then runs its own release block.
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    drawerLayoutFilter.closeDrawers();
                    return true;
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.stop();
                        player.release();
                    }
                    super.onBackPressed();
                    return true;
                }
            // CHANNEL_UP plays the next index in allChannels and CHANNEL_DOWN the previous one,
            // with no wrap at either end.
            case KeyEvent.KEYCODE_CHANNEL_UP:
                onItemChannelNext();
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                onItemChannelBack();
                return true;
            // Acts only while the play button shows, meaning playback is paused, which keeps the
            // two buttons consistent with the player state.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (exo_play.getVisibility() == View.VISIBLE && player != null) {
                    exo_play.setVisibility(View.GONE);
                    exo_pause.setVisibility(View.VISIBLE);
                    player.play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (exo_pause.getVisibility() == View.VISIBLE && player != null) {
                    exo_play.setVisibility(View.VISIBLE);
                    exo_pause.setVisibility(View.GONE);
                    player.pause();
                }
                return true;
            // Acts only while the pause button shows, so this key pauses playback but does not
            // resume it.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (exo_pause.getVisibility() == View.VISIBLE && player != null) {
                    exo_play.setVisibility(View.VISIBLE);
                    exo_pause.setVisibility(View.GONE);
                    player.pause();
                }
                return true;
            // Without an open drawer, up and down change channel. With it open, the break passes
            // the key to super so the list can move focus.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    onItemChannelNext();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    onItemChannelBack();
                    return true;
                }
                break;
            // Left opens the drawer when it is closed, and once it is open steps to the previous
            // category.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    onItemCategoryBack();
                } else {
                    drawerOpen();
                }
                return true;
            // Right acts only with the drawer open and is consumed either way, so it never reaches
            // the player controls.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (drawerLayoutFilter.isDrawerOpen(Gravity.START)) {
                    onItemCategoryNext();
                }
                return true;
            // Each of these menu-style keys and Enter toggles the drawer through drawerOpen().
            case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                drawerOpen();
                return true;
            case KeyEvent.KEYCODE_ENTER:
                drawerOpen();
                return true;
            case KeyEvent.KEYCODE_MENU:
                drawerOpen();
                return true;
            case KeyEvent.KEYCODE_TV_CONTENTS_MENU:
                drawerOpen();
                return true;
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                drawerOpen();
                return true;
            // Returning false directly, rather than calling super, leaves other keys such as
            // volume to the system's default handling.
            default:
                return false;
        }
        // Reached only by the DPAD up and down breaks while the drawer is open.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only play-when-ready is cleared, so the player stays prepared and the buffered stream is
     * kept while the activity is paused.
     */
    @Override
    protected void onPause() {
        if (player != null)
            player.setPlayWhenReady(false);
        super.onPause();
    }

    /**
     * Runs after onCreate has already started playback. It reassigns the same keys onCreate read,
     * so the fields match the saved bundle.
     */
    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        video_url = state.getString("video_url");
        category_name = state.getString("category_name");
        channel_name = state.getString("channel_name");
        currentView = state.getInt("currentView");
        channelPosition = state.getInt("channelPosition");
    }

    /**
     * Only names, link and two indexes are saved. channelPositionAll and the lists are not, and
     * they are rebuilt from the shared category list and the drawer fetch.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("video_url", video_url);
        savedInstanceState.putString("category_name", category_name);
        savedInstanceState.putString("channel_name", channel_name);
        savedInstanceState.putInt("currentView", currentView);
        savedInstanceState.putInt("channelPosition", channelPosition);
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
    Error Dialog
     */
    public void errorDialog() {
        // Built from string resources, with Retry replaying the current link and the other button
        // closing the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.msg_whoops));
        // Not cancelable, so back or an outside tap cannot dismiss it and one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.msg_failed));
        builder.setPositiveButton(getResources().getString(R.string.retry), (dialog, which) -> retry(dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> exit(dialog, which));
        builder.show();
    }

    /*
     On Retry
     */
    private void retry(DialogInterface dialog, int which) {
        // Replays whatever link is in video_url at the time of the tap.
        initPlayer(video_url);
    }

    /*
    Close the player screen
     */
    private void exit(DialogInterface dialog, int which) {
        // finish() ends the screen, and onDestroy then releases the player.
        VideoPlayerActivity.this.finish();
    }

    /**
     * DefaultDataSource dispatches by URI scheme: local file, asset and content URIs are read
     * directly, and http and https go to the HTTP factory built below.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSource.Factory(VideoPlayerActivity.this, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * A null meter means no transfer listener, which is how buildDataSourceFactory(false) builds
     * the unmetered variant.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent string is built by ExoPlayer's Util from the given name together with app
        // and platform details, and is sent on every HTTP request for the stream.
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(VideoPlayerActivity.this, "ExoPlayerDemo"))
                .setTransferListener(bandwidthMeter);
    }
}
