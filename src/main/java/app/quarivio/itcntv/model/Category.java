/*
 * Gson model for one named group of channels, filled from category_name and from a channel_list of
 * Channel objects. The getters and setters pass the list by reference with no copy, so a change to
 * it is seen by every holder.
 */
package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category {

    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("channel_list")
    @Expose
    private List<Channel> channelList;

    /**
     * @return The categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @return The channelList
     */
    public List<Channel> getChannelList() {
        return channelList;
    }

    /**
     * @param categoryName The category_name
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * @param channelList The channel_list
     */
    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * Prints channelList through each Channel's own toString.
     */
    @Override
    public String toString() {
        return "Category{" +
                "categoryName='" + categoryName + '\'' +
                ", channelList=" + channelList +
                '}';
    }
}
