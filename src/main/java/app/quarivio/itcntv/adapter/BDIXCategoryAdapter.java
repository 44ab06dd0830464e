/*
 * Shows a list of site categories, each row holding the category name, plus and minus icons and a
 * nested grid of that category's items. Each bind builds a fresh BDIXChannelAdapter for the row's
 * items with this adapter as its listener. An item tap therefore travels from the grid through
 * onItemChannel here to the activity or fragment given at construction. Rows whose category is
 * null, or whose bind throws, are shrunk to zero size rather than removed, and updateList swaps in
 * a new list and rebinds every row.
 */
package app.quarivio.itcntv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.model.CollectionItem;
import app.quarivio.itcntv.model.SiteCategory;
import app.quarivio.itcntv.utils.AppConfig;

import java.util.List;

public class BDIXCategoryAdapter extends RecyclerView.Adapter<BDIXCategoryAdapter.ViewHolder> implements BDIXChannelAdapter.AllActionListener {

    private Context context;
    private List<SiteCategory> dataList;
    private BDIXChannelAdapter channelAdapter;
    private GridLayoutManager glm;
    private LinearLayoutManager llm;
    private AllActionListener actionListener;

    /**
     * The context must implement AllActionListener, or the cast throws ClassCastException during
     * construction.
     */
    public BDIXCategoryAdapter(Context context, List<SiteCategory> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) context;
    }

    /**
     * Same as the other constructor, but the fragment, not the context, must implement
     * AllActionListener and receives the item taps.
     */
    public BDIXCategoryAdapter(Context context, List<SiteCategory> dataList, Fragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) fragment;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the adapter can be built before any data
        // arrives.
        if (dataList != null && dataList.size() > 0) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // A row shrunk by an earlier bind gets its layout's size back, as rows are reused.
            holder.itemView.setLayoutParams(holder.layoutParams);
            if (dataList.get(position) != null) {
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of throwing.
                holder.categoryName.setText("" + dataList.get(position).getCollectionName());

                if (dataList.get(position).getCollectionItems() != null && dataList.get(position).getCollectionItems().size() > 0) {
                    // The column count comes from AppConfig.CalNoOfColumns with the value 115. A
                    // new GridLayoutManager is made on each bind because a layout manager can
                    // serve only one RecyclerView at a time.
                    int noOfColumns = AppConfig.CalNoOfColumns(context, 115);
                    glm = new GridLayoutManager(context, noOfColumns);
                    holder.channelList.setNestedScrollingEnabled(false);
                    holder.channelList.setLayoutManager(glm);
                    // A new adapter is made for each bind; passing this makes the grid report taps
                    // to onItemChannel below.
                    channelAdapter = new BDIXChannelAdapter(context, dataList.get(position).getCollectionItems(), this);
                    holder.channelList.setAdapter(channelAdapter);
                } else {
                    // No items: the grid drops what a reused row showed before.
                    holder.channelList.setAdapter(null);
                }
            } else {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            // Tapping the name toggles the channel list between expanded and collapsed
            holder.categoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.channelList.getVisibility() == View.GONE) {
                        holder.channelList.setVisibility(View.VISIBLE);
                        holder.imageViewMinus.setVisibility(View.VISIBLE);
                        holder.imageViewAdd.setVisibility(View.GONE);
                    } else {
                        holder.channelList.setVisibility(View.GONE);
                        holder.imageViewAdd.setVisibility(View.VISIBLE);
                        holder.imageViewMinus.setVisibility(View.GONE);
                    }
                }
            });
            // The plus icon only expands and the minus icon only collapses, and each keeps the
            // grid and both icons in step so exactly one icon shows. These listeners are set again
            // on every bind, so they act on this holder's current views.
            holder.imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.channelList.getVisibility() == View.GONE) {
                        holder.channelList.setVisibility(View.VISIBLE);
                        holder.imageViewMinus.setVisibility(View.VISIBLE);
                        holder.imageViewAdd.setVisibility(View.GONE);
                    }
                }
            });
            holder.imageViewMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.channelList.getVisibility() == View.VISIBLE) {
                        holder.channelList.setVisibility(View.GONE);
                        holder.imageViewAdd.setVisibility(View.VISIBLE);
                        holder.imageViewMinus.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception, such as a position past the end of the list, hides the row by giving
            // it zero size.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onItemChannel(CollectionItem item, List<CollectionItem> list) {
        // Passes the tapped item and its category's whole item list upward unchanged.
        actionListener.onItemChannel(item, list);
    }

    /**
     * Keeps the given list itself rather than a copy, and rebinds every row, which rebuilds each
     * nested grid adapter.
     */
    public void updateList(List<SiteCategory> newList) {
        this.dataList = newList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        RecyclerView channelList;
        private ImageView imageViewAdd, imageViewMinus;
        /**
         * These are the layout params the row had when it was inflated; each bind restores them to
         * undo an earlier zero-size collapse.
         */
        ViewGroup.LayoutParams layoutParams;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.tvCategoryName);
            channelList = itemView.findViewById(R.id.recyclerViewChannel);
            imageViewAdd = itemView.findViewById(R.id.imageViewAdd);
            imageViewMinus = itemView.findViewById(R.id.imageViewMinus);
            layoutParams = itemView.getLayoutParams();
        }
    }

    /**
     * Implemented by whatever receives item taps; the second argument is the list the tapped item
     * came from.
     */
    public interface AllActionListener {
        void onItemChannel(CollectionItem channel, List<CollectionItem> list);
    }
}
