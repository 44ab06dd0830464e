/*
 * Shows a list of channel logos in a RecyclerView and reports taps on a row to an
 * AllActionListener, together with the whole list. onCreateViewHolder inflates channel_layout, and
 * the ViewHolder keeps the row's views and its starting layout params. onBindViewHolder then loads
 * the logo with Picasso and attaches the tap handlers. The listener is fixed by the constructor
 * used: the context, a fragment or a CategoryAdapter. updateList swaps in a new list and redraws
 * every row.
 */
package app.quarivio.itcntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.model.Channel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; a null or empty list gives no rows.
     */
    private List<Channel> dataList;
    private int row_index = -1;
    private AllActionListener actionListener;

    /**
     * The context must implement AllActionListener, or the cast throws ClassCastException here, at
     * construction.
     */
    public ChannelAdapter(Context context, List<Channel> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) context;
    }

    /**
     * The fragment must implement AllActionListener; the context is then used only to inflate rows
     * and show toasts.
     */
    public ChannelAdapter(Context context, List<Channel> dataList, Fragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) fragment;
    }

    /**
     * CategoryAdapter implements AllActionListener, so it takes the taps without a cast.
     */
    public ChannelAdapter(Context context, List<Channel> dataList, CategoryAdapter categoryAdapter) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = categoryAdapter;
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0, so RecyclerView binds nothing.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A null Channel at this position throws on getImageUrl and lands in the catch, which
        // collapses the row to 0 by 0 instead of crashing.
        try {
            // A row shrunk by an earlier bind gets its layout's size back, as rows are reused.
            holder.itemView.setLayoutParams(holder.layoutParams);
            // A non-empty URL is loaded, with the app logo shown until the image arrives.
            if (dataList.get(position).getImageUrl() != null && !dataList.get(position).getImageUrl().isEmpty()) {
                Picasso.get()
                        .load(dataList.get(position).getImageUrl())
                        .placeholder(R.drawable.apps_logo)
                        .into(holder.imageViewChannel);
            } else {
                // No logo: the placeholder, and no earlier load lands in this reused row.
                Picasso.get().load((String) null).placeholder(R.drawable.apps_logo).into(holder.imageViewChannel);
            }

        } catch (Exception e) {
            // GONE THE VIEW WHEN THERE IS ANY ERROR TO AVOID APP CRASH PROBLEM
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        // The same handler goes on the row, its card and its inner layout, so a tap reported by
        // any of the three calls onItemChannel the same way; the position used is the one captured
        // at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {
                    actionListener.onItemChannel(dataList.get(position), dataList);
                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }

            }
        });

        holder.cardViewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {
                    actionListener.onItemChannel(dataList.get(position), dataList);
                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.lyChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {
                    actionListener.onItemChannel(dataList.get(position), dataList);
                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the inflater build layout params for the
        // row without adding it, so the holder has params to restore.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_layout, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewChannel;
        private CardView cardViewItem;
        private RelativeLayout lyChannel;
        ViewGroup.LayoutParams layoutParams;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageViewChannel = itemView.findViewById(R.id.imageViewChannel);
            cardViewItem = itemView.findViewById(R.id.cardViewItem);
            lyChannel = itemView.findViewById(R.id.lyChannel);
            // Kept so each bind can undo the 0 by 0 size set by the catch block.
            layoutParams = itemView.getLayoutParams();
        }
    }

    /**
     * Replaces the list reference and redraws all rows, with no per-item change events.
     */
    public void updateList(List<Channel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped channel and the full list it was taken from.
     */
    public interface AllActionListener {
        void onItemChannel(Channel channel, List<Channel> channelList);
    }
}
