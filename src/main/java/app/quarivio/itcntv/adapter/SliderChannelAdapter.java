/*
 * Shows channels as a numbered vertical list and keeps one highlighted row in row_index. Each row
 * gives its serial, such as "1." for position 0, its title and a Picasso-loaded logo. A row
 * becomes highlighted either through the first bind whose title matches the name passed to the
 * constructor or through a tap. Each tap reports the channel and position to an AllActionListener,
 * moves row_index and rebinds every row. Binding then paints focus_background_slider on the row at
 * row_index and background_trans on the rest.
 */
package app.quarivio.itcntv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.model.Channel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderChannelAdapter extends RecyclerView.Adapter<SliderChannelAdapter.ViewHolder> {

    private Context context;
    private List<Channel> dataList;
    /**
     * Title to highlight on first display; null, as the fragment constructor leaves it, highlights
     * nothing until a tap.
     */
    private String channel_name = null;
    /**
     * -1 matches no position, so no row is highlighted at the start.
     */
    private int row_index = -1;
    private AllActionListener actionListener;

    /**
     * The fragment must implement AllActionListener, or the cast throws ClassCastException.
     */
    public SliderChannelAdapter(Context context, List<Channel> dataList, Fragment fragment) {
        this.context = context;
        this.dataList = dataList;
        this.actionListener = (AllActionListener) fragment;

    }

    /**
     * The context must implement AllActionListener; channel_name picks the row highlighted before
     * any tap.
     */
    public SliderChannelAdapter(Context context, List<Channel> dataList, String channel_name) {
        this.context = context;
        this.dataList = dataList;
        this.channel_name = channel_name;
        this.actionListener = (AllActionListener) context;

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
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        try {
            // A row shrunk by an earlier bind gets its layout's size back, as rows are reused.
            holder.itemView.setLayoutParams(holder.layoutParams);

            // SET THE SOURCE LIST SERIAL NUMBER
            holder.tvSerial.setText((position + 1) + ".");

            // Concatenating with the empty string shows a null title as the text null rather than
            // throwing.
            holder.tvChannelName.setText("" + dataList.get(position).getTitle());
            if (dataList.get(position).getImageUrl() != null && !dataList.get(position).getImageUrl().isEmpty()) {

                Picasso.get()
                        .load(dataList.get(position).getImageUrl())
                        .placeholder(R.drawable.apps_logo)
                        .into(holder.imageViewChannel);
            } else {
                // No logo: the placeholder, and no earlier load lands in this reused row.
                Picasso.get().load((String) null).placeholder(R.drawable.apps_logo).into(holder.imageViewChannel);
            }

            // The first row bound whose title equals channel_name, ignoring case, becomes the
            // highlighted row; null or empty names and titles never match. The name is then
            // dropped, so a later tap's highlight is not taken back when the rows are rebound.
            if (channel_name != null && !channel_name.isEmpty() && dataList.get(position).getTitle() != null && !dataList.get(position).getTitle().isEmpty() && dataList.get(position).getTitle().equalsIgnoreCase(channel_name)) {
                row_index = position;
                channel_name = null;
            }

        } catch (Exception e) {
            // GONE THE VIEW WHEN THERE IS ANY ERROR TO AVOID APP CRASH PROBLEM
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }


        // Each of the three handlers reports the channel, then moves the highlight to this
        // position even when the channel is null, and rebinds all rows. For example, with row 0
        // highlighted, a tap on row 3 sets row_index to 3, and the rebinds paint row 0 transparent
        // and row 3 with the focus background.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {

                    actionListener.onItemSliderChannel(dataList.get(position), position);

                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }

                row_index = position;
                notifyDataSetChanged();
            }
        });

        holder.lyChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {

                    actionListener.onItemSliderChannel(dataList.get(position), position);

                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }

                row_index = position;
                notifyDataSetChanged();

            }


        });

        holder.lySelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataList.get(position) != null) {

                    actionListener.onItemSliderChannel(dataList.get(position), position);


                } else {
                    Toast.makeText(context, "Data Not Found!. Try Again!", Toast.LENGTH_LONG).show();
                }

                row_index = position;
                notifyDataSetChanged();

            }


        });

        // Set in both branches because rows are reused, so a recycled row would otherwise keep an
        // old highlight; it runs outside the try, so a collapsed row still gets a background.
        if (row_index == position) {


            holder.lySelected.setBackground(ContextCompat.getDrawable(context, R.drawable.focus_background_slider));


        } else {
            holder.lySelected.setBackground(ContextCompat.getDrawable(context, R.drawable.background_trans));
        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so the row gets layout params the holder
        // can save.
        View view = LayoutInflater.from(context).inflate(R.layout.slider_channel_vertical_layout, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSerial, tvChannelName;
        ImageView imageViewChannel;
        private RelativeLayout  lySelected;
        private LinearLayout lyChannel;
        ViewGroup.LayoutParams layoutParams;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageViewChannel = itemView.findViewById(R.id.imageViewChannel);
            tvSerial = itemView.findViewById(R.id.tvSerial);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            lyChannel = itemView.findViewById(R.id.lyChannel);
            lySelected = itemView.findViewById(R.id.lySelected);
            // Restored at each bind to undo a 0 by 0 collapse from the catch block.
            layoutParams = itemView.getLayoutParams();

        }
    }

    /**
     * row_index is kept, so the highlight stays on the same position in the new list, whichever
     * channel sits there.
     */
    public void updateList(List<Channel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped channel and its adapter position.
     */
    public interface AllActionListener {
        void onItemSliderChannel(Channel channel, int position);
    }
}
