/*
 * Shows channel categories as expandable rows, each with a name, plus and minus icons and a nested
 * grid of that category's channels. Each bind resets the row so that only position 0 starts
 * expanded, points the name's rightward focus at whichever icon is showing, and builds a fresh
 * ChannelAdapter that reports taps back here. onItemChannel then hands the tapped channel and its
 * category's list to the activity or fragment given at construction. Null categories and binds
 * that throw shrink the row to zero size, and updateList replaces the list and rebinds all rows.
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
import app.quarivio.itcntv.model.Category;
import app.quarivio.itcntv.model.Channel;
import app.quarivio.itcntv.utils.AppConfig;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements ChannelAdapter.AllActionListener {

    private Context context;
    private List<Category> dataList;
    private ChannelAdapter channelAdapter;
    private GridLayoutManager glm;
    private LinearLayoutManager llm;
    private AllActionListener actionListener;
    private int row_index = -1;

    /**
     * The context must implement AllActionListener, or the cast throws ClassCastException.
     */
    public CategoryAdapter(Context context, List<Category> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) context;
    }

    /**
     * Here the fragment must implement AllActionListener, and it receives the taps.
     */
    public CategoryAdapter(Context context, List<Category> dataList, Fragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) fragment;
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
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // A row shrunk by an earlier bind gets its layout's size back, as rows are reused.
            holder.itemView.setLayoutParams(holder.layoutParams);
            // Only the first category starts expanded
            if (position == 0) {
                // Visibility is set on every bind, so a reused row does not keep the expanded or
                // collapsed state of the category it showed before.
                holder.channelList.setVisibility(View.VISIBLE);
                holder.imageViewMinus.setVisibility(View.VISIBLE);
                holder.imageViewAdd.setVisibility(View.GONE);
            } else {
                holder.channelList.setVisibility(View.GONE);
                holder.imageViewAdd.setVisibility(View.VISIBLE);
                holder.imageViewMinus.setVisibility(View.GONE);
            }

            // This runs after the visibility is set, so pressing the D-pad right from the name
            // lands on the icon that is actually showing. For example, a collapsed row at position
            // 3 points to imageViewAdd.
            if (holder.imageViewAdd.getVisibility() == View.VISIBLE) {
                holder.categoryName.setNextFocusRightId(R.id.imageViewAdd);
            } else {
                holder.categoryName.setNextFocusRightId(R.id.imageViewMinus);
            }

            if (dataList.get(position) != null) {
                // A null name shows as "null" because of the string concatenation.
                holder.categoryName.setText("" + dataList.get(position).getCategoryName());

                if (dataList.get(position).getChannelList() != null && dataList.get(position).getChannelList().size() > 0) {
                    // The column count comes from AppConfig.CalNoOfColumns with the value 115. A
                    // new GridLayoutManager is needed on each bind because a layout manager serves
                    // only one RecyclerView at a time.
                    int noOfColumns = AppConfig.CalNoOfColumns(context, 115);
                    glm = new GridLayoutManager(context, noOfColumns);
                    holder.channelList.setNestedScrollingEnabled(false);
                    holder.channelList.setLayoutManager(glm);
                    holder.channelList.setTag(position);
                    channelAdapter = new ChannelAdapter(context, dataList.get(position).getChannelList(), this);
                    holder.channelList.setAdapter(channelAdapter);
                } else {
                    // No channels: the grid drops what a reused row showed before.
                    holder.channelList.setAdapter(null);
                }
            } else {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            // Tapping the name flips the grid between shown and hidden and swaps which icon is
            // visible.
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
            // The plus icon only expands and the minus icon only collapses, so a tap on an icon
            // whose grid is already in that state does nothing.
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
            // Any exception, such as an index past the end of the list, hides the row by giving it
            // zero size.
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
    public void onItemChannel(Channel channel, List<Channel> list) {
        // Passes the tapped channel and its category's channel list upward unchanged.
        actionListener.onItemChannel(channel, list);
    }

    /**
     * Keeps the given list itself and rebinds every row, which rebuilds each nested grid.
     */
    public void updateList(List<Category> newList) {
        this.dataList = newList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        RecyclerView channelList;
        private ImageView imageViewAdd, imageViewMinus;
        /**
         * Layout params from inflation, restored on each bind to undo an earlier zero-size
         * collapse.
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

    public interface AllActionListener {
        void onItemChannel(Channel channel, List<Channel> list);
    }
}
