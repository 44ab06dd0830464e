package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the server's current app version and the link to download it.
 */
public class UpdateData {

    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("link")
    @Expose
    private String link;

    public String getVersion() {
        return version;
    }

    public String getLink() {
        return link;
    }
}
