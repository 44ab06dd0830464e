/*
 * Holds a JSON response read by Gson: message, a numeric status and site_list, a list of
 * SiteCategory groups, mapped by @SerializedName; a key missing from the JSON leaves its field
 * null.
 */
package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BDIXResponse {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("site_list")
    @Expose
    private List<SiteCategory> siteList;
    /**
     * An Integer, so an absent status stays null; unboxing it to int would throw.
     */
    @SerializedName("status")
    @Expose
    private Integer status;

    public String getMessage() {
        return message;
    }

    public List<SiteCategory> getSiteList() {
        return siteList;
    }

    public Integer getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSiteList(List<SiteCategory> siteList) {
        this.siteList = siteList;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
