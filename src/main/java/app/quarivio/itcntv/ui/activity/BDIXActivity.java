/*
 * Fetches the BDIX site list once in onCreate through the shared Retrofit API. When the answer has
 * status 0 and a site list, that list goes to BDIXCategoryAdapter. Any other answer, or a network
 * failure, shows the load-failed message instead, and the progress bar is hidden on either path.
 * Retrofit delivers callbacks on the main thread, so they touch views directly. A tapped item
 * comes back through onItemChannel, which hands its link to whatever app handles ACTION_VIEW.
 */
package app.quarivio.itcntv.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.adapter.BDIXCategoryAdapter;
import app.quarivio.itcntv.model.BDIXResponse;
import app.quarivio.itcntv.model.CollectionItem;
import app.quarivio.itcntv.network.RetrofitClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The provider's local (BDIX) sites by collection. An item tap opens its link in a browser.
 */
public class BDIXActivity extends AppCompatActivity implements BDIXCategoryAdapter.AllActionListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setTitle(R.string.bdix);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tvMessage);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The request is sent from onCreate, so a recreated activity fetches the list again.
        RetrofitClient.getInstance().getApi().getSiteList().enqueue(new Callback<BDIXResponse>() {
            @Override
            public void onResponse(Call<BDIXResponse> call, Response<BDIXResponse> response) {
                // Hidden before the branch so the spinner goes away on success and failure alike.
                progressBar.setVisibility(View.GONE);
                BDIXResponse body = response.body();
                // Integer.valueOf(0).equals(...) treats a missing status (null) as failure instead
                // of unboxing it. A non-2xx answer, such as a 404, has a null body. An answer like
                // {"status":1} also ends in showFailure.
                if (response.isSuccessful() && body != null && Integer.valueOf(0).equals(body.getStatus()) && body.getSiteList() != null) {
                    recyclerView.setAdapter(new BDIXCategoryAdapter(BDIXActivity.this, body.getSiteList()));
                } else {
                    showFailure();
                }
            }

            @Override
            public void onFailure(Call<BDIXResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showFailure();
            }
        });
    }

    /**
     * Shared by both failure routes; the list keeps no adapter, so only the message shows.
     */
    private void showFailure() {
        tvMessage.setText(R.string.load_failed);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemChannel(CollectionItem channel, List<CollectionItem> list) {
        try {
            // A link that no installed app can view throws ActivityNotFoundException, which
            // becomes a short toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getLink())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Unable to find browser.", Toast.LENGTH_SHORT).show();
        }
    }
}
