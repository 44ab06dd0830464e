/*
 * Top-level playlist response read by Gson: status, message and category_list, where each Category
 * carries its own channel list, so the JSON nests categories over channels. Fields whose keys are
 * absent stay null.
 */
package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlayListResponse {

    /**
     * Null, not empty, when category_list is missing from the JSON.
     */
    @SerializedName("category_list")
    @Expose
    private List<Category> categoryList;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * An Integer, so a missing status stays null rather than 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    /**
     * @return The categoryList
     */
    public List<Category> getCategoryList() {
        return categoryList;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param categoryList The category_list
     */
    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param status The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
