package app.quarivio.itcntv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the OTP request's answer: error code 0 means the code was sent, any other code
 * comes with a description.
 */
public class LoginResponse {

    @SerializedName("error_code")
    @Expose
    private Integer errorCode;
    @SerializedName("error_description")
    @Expose
    private String errorDescription;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
