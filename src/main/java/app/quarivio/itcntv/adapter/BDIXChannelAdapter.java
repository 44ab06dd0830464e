/*
 * Shows a category's items as cards, each with a title, and reports a tap to a listener together
 * with the full item list. A tap is reported whether it lands on the root view, the card or the
 * inner layout. The listener comes from the context, a fragment or a BDIXCategoryAdapter,
 * depending on which constructor is used, so taps can bubble up through the category list. A bind
 * that throws leaves the card at zero size.
 */
package app.quarivio.itcntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.model.CollectionItem;

import java.util.List;

public class BDIXChannelAdapter extends RecyclerView.Adapter<BDIXChannelAdapter.ViewHolder> {

    private Context context;
    private AllActionListener actionListener;
    private List<CollectionItem> dataList;
    private int row_index = -1;

    /**
     * The context must implement AllActionListener, or the cast throws ClassCastException.
     */
    public BDIXChannelAdapter(Context context, List<CollectionItem> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) context;
    }

    public BDIXChannelAdapter(Context context, List<CollectionItem> dataList, Fragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) fragment;
    }

    /**
     * BDIXCategoryAdapter uses this constructor for each category row, and then forwards the taps
     * upward.
     */
    public BDIXChannelAdapter(Context context, List<CollectionItem> dataList, BDIXCategoryAdapter categoryAdapter) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = categoryAdapter;
    }

    @Override
    public int getItemCount() {
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // A row shrunk by an earlier bind gets its layout's size back, as rows are reused.
            holder.itemView.setLayoutParams(holder.layoutParams);
            // A null item throws here on getTitle, which lands in the catch and collapses the
            // card. A null title shows as "null".
            holder.channelName.setText("" + dataList.get(position).getTitle());
        } catch (Exception e) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        // Each listener keeps the position from this bind. The root, the card and the inner layout
        // all do the same thing, so the tap is handled by whichever view receives the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null entry shows a toast instead of calling the listener with null.
                if (dataList.get(position) != null) {
                    actionListener.onItemChannel(dataList.get(position), dataList);
                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.cardViewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataList.get(position) != null) {
                    actionListener.onItemChannel(dataList.get(position), dataList);
                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.lyChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The card is inflated with the parent but not attached to it, so it gets layout params
        // from the parent, which the holder then saves.
        View view = LayoutInflater.from(context).inflate(R.layout.bdix_channel, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Keeps the given list itself and redraws all the cards.
     */
    public void updateList(List<CollectionItem> newList) {
        dataList = newList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView channelName;
        private RelativeLayout lyChannel;
        private CardView cardViewItem;
        /**
         * Layout params from inflation, put back on each bind so that a card collapsed earlier
         * regains its size when it is reused.
         */
        ViewGroup.LayoutParams layoutParams;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ImageView imageChannel = itemView.findViewById(R.id.imageViewChannel);
            channelName = itemView.findViewById(R.id.tvChannelName);
            lyChannel = itemView.findViewById(R.id.lyChannel);
            cardViewItem = itemView.findViewById(R.id.cardViewItem);
            layoutParams = itemView.getLayoutParams();
        }
    }

    /**
     * Receives the tapped item and the list it belongs to.
     */
    public interface AllActionListener {
        void onItemChannel(CollectionItem channel, List<CollectionItem> list);
    }
}
