/*
 * Fetches the playlist once in onCreate. On status 0 with a category list, it stores that list in
 * the static allChannelsPublic and gives the same list to CategoryAdapter. Any other answer, or a
 * failure, hides the progress bar and shows the load-failed message. A channel tap starts
 * VideoPlayerActivity with the channel's link, category and title as string extras. Because
 * allChannelsPublic is static, it outlives this activity and keeps the last successful fetch; a
 * failed fetch leaves it unchanged.
 */
package app.quarivio.itcntv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.adapter.CategoryAdapter;
import app.quarivio.itcntv.model.Category;
import app.quarivio.itcntv.model.Channel;
import app.quarivio.itcntv.model.PlayListResponse;
import app.quarivio.itcntv.network.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Live TV categories, each with its grid of channel logos. A channel tap opens the player, which
 * reads the fetched categories from allChannelsPublic.
 */
public class LiveTVActivity extends AppCompatActivity implements CategoryAdapter.AllActionListener {

    /**
     * Starts empty and is replaced, not appended to, on each successful fetch. It holds the
     * categories as parsed, null entries included: the test playlist has three entries, one of
     * them null, and size() is 3.
     */
    public static List<Category> allChannelsPublic = new ArrayList<>();

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.live_tv);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tvMessage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RetrofitClient.getInstance().getApi().getPlayList().enqueue(new Callback<PlayListResponse>() {
            @Override
            public void onResponse(Call<PlayListResponse> call, Response<PlayListResponse> response) {
                progressBar.setVisibility(View.GONE);
                PlayListResponse body = response.body();
                // A null status counts as failure, not an unboxing error. A 404 or other non-2xx
                // answer gives a null body.
                if (response.isSuccessful() && body != null && Integer.valueOf(0).equals(body.getStatus()) && body.getCategoryList() != null) {
                    // Assigned before the adapter is made, so the adapter and the static field
                    // share one list object.
                    allChannelsPublic = body.getCategoryList();
                    recyclerView.setAdapter(new CategoryAdapter(LiveTVActivity.this, allChannelsPublic));
                } else {
                    showFailure();
                }
            }

            @Override
            public void onFailure(Call<PlayListResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showFailure();
            }
        });
    }

    private void showFailure() {
        tvMessage.setText(R.string.load_failed);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemChannel(Channel channel, List<Channel> channelList) {
        // Only the tapped channel's link, category and title travel as extras. The channelList
        // argument is not sent; the player can reach the whole playlist through allChannelsPublic.
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("source_url", channel.getLink());
        intent.putExtra("category_name", channel.getCategory());
        intent.putExtra("channel_name", channel.getTitle());
        startActivity(intent);
    }
}
