package app.quarivio.itcntv.network;

import app.quarivio.itcntv.model.BDIXResponse;
import app.quarivio.itcntv.model.LoginResponse;
import app.quarivio.itcntv.model.PlayListResponse;
import app.quarivio.itcntv.model.UpdateResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The provider's API, relative to RetrofitClient's base URL.
 */
public interface Api {

    @GET("update")
    Call<UpdateResponse> getUpdate();

    /**
     * The caller builds the whole relative URL, query included, such as "sms?phone=...".
     */
    @GET
    Call<LoginResponse> login(@Url String url);

    @GET("playlist")
    Call<PlayListResponse> getPlayList();

    @GET("bdix")
    Call<BDIXResponse> getSiteList();
}
