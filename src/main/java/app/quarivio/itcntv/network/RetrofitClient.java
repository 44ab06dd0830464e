package app.quarivio.itcntv.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Single Retrofit instance for the provider's API.
 */
public class RetrofitClient {

    /** The API server's address: the stand-in in stubs/ on this machine. */
    public static final String BASE_URL = "http://localhost:8089/";

    private static RetrofitClient instance;
    private final Api api;

    private RetrofitClient() {
        api = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callers update views from their callbacks: deliver them on the main thread.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
