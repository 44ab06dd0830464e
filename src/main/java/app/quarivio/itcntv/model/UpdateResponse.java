package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an update check: a status plus an UpdateData payload that is null when the data
 * key is missing.
 */
public class UpdateResponse {

    @SerializedName("data")
    @Expose
    private UpdateData data;
    @SerializedName("status")
    @Expose
    private Integer status;

    /**
     * @return The data
     */
    public UpdateData getData() {
        return data;
    }

    /**
     * @return The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param data The data
     */
    public void setData(UpdateData data) {
        this.data = data;
    }

    /**
     * @param status The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
