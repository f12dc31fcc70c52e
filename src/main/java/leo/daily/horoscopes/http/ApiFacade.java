/*
 * Builds a single, lazily created Retrofit client for the content server's form-encoded POST
 * methods and hands it out through getConfig(). The base address is read from the
 * "horoscope.api.url" system property only when the instance is constructed, so a later change to
 * the property takes effect only after the instance is set back to null. Callers either block with
 * execute(), as the widget update does, or use enqueue(), whose callbacks run on the main thread.
 */
package leo.daily.horoscopes.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import leo.daily.horoscopes.http.response.GetCommentsResponse;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;
import leo.daily.horoscopes.http.response.StateResponse;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The content server's API. Its address is the system property "horoscope.api.url", by default
 * the server that HttpRequestHelper names; answers arrive on the main looper.
 */
public class ApiFacade {

    public static final String DEFAULT_URL = "http://www.app-server.example/api/api/";

    private static ApiFacade instance;

    private final Config config;

    private ApiFacade() {
        // Bound to the main looper so that enqueue() callbacks can touch views; execute() returns
        // on the calling thread and never passes through this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL that does not end in "/", so any value set in the property
        // must keep the trailing slash.
        config = new Retrofit.Builder()
                .baseUrl(System.getProperty("horoscope.api.url", DEFAULT_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(Config.class);
    }

    /**
     * Synchronized so that first calls arriving at the same time from a background thread and the
     * UI thread still build only one client.
     */
    public static synchronized ApiFacade getInstance() {
        if (instance == null) {
            instance = new ApiFacade();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Each path is relative to the base URL, so "getComments" against DEFAULT_URL resolves to
     * DEFAULT_URL followed by "getComments".
     */
    public interface Config {

        @FormUrlEncoded
        @POST("getDailyHoroDesc")
        Call<GetDailyHoroDescResponse> getDailyHoroDesc(@Field("block") int block, @Field("sign") int sign, @Field("section") int section);

        @FormUrlEncoded
        @POST("getHoroDesc")
        Call<GetCompHoroDescResponce> getHoroDesc(@Field("block") int block, @Field("sign") int sign, @Field("section") int section);

        @FormUrlEncoded
        @POST("getComments")
        Call<GetCommentsResponse> getComments(@Field("block") int block, @Field("sign") int sign, @Field("section") int section);

        /**
         * rootId is 0 for a top-level comment and otherwise the id of the comment being answered;
         * key names the page the comment belongs to.
         */
        @FormUrlEncoded
        @POST("postComment")
        Call<StateResponse> postComment(@Field("block") int block, @Field("key") String key, @Field("name") String name,
                                        @Field("date") String date, @Field("rootId") int rootId, @Field("content") String content);

        /**
         * Sends only the comment id; the outcome comes back as StateResponse.resultCode, where 0
         * means success.
         */
        @FormUrlEncoded
        @POST("like")
        Call<StateResponse> like(@Field("id") int commentId);
    }
}
