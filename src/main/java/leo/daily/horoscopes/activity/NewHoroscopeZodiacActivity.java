/*
 * Shows the characteristic text for the app's configured zodiac sign, fetched with Retrofit and
 * falling back to a local cache. onCreate reads the sign index from resources and calls loadDesc.
 * On a successful response, loadDesc caches the body and shows it; on an error response or a
 * network failure, it asks the cache instead. Every path ends in handleDescReponceBodyData, which
 * ignores null data. The share button sends the first paragraph of the shown text followed by the
 * store link.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.Cache;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeZodiacActivity extends AbstractHoroActivity implements Const {

    private InterstitialAd interstitial;

    private TextView contentTV;

    private int signNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_zodiac_horoscope);
        signNum = getResources().getInteger(R.integer.sign_id);
        contentTV = findViewById(R.id.content);

        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "zrussian.ttf");
        ((TextView)findViewById(R.id.tv_horotype_sign)).setTypeface(myFont);

        loadDesc();
    }

    /**
     * The screen closes in both cases: at once when no ad is loaded, or after the shown ad is
     * closed.
     */
    public void displayInterstitial() {
        // Если реклама загружена, выводим ее на экран.
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    public void initNewInterstitial() {
    }

    private void loadDesc () {
        final Cache<GetCompHoroDescResponce> cacheHandler = new Cache<>(new Handler(Looper.getMainLooper()));
        // The key joins the API name with the sign index, so each sign has its own cache entry.
        // For sign 4, the key is the name value followed by "4".
        final String nameForDescCache = ApiName.zodiac_characteristic.value() + signNum;

        // The request carries block number 3 from getBlockNumber, the sign index and 0. enqueue
        // runs it asynchronously, and exactly one of the callbacks fires later.
        ApiFacade.getInstance().getConfig().getHoroDesc(getBlockNumber(), signNum, 0).enqueue(new Callback<GetCompHoroDescResponce>() {
            @Override
            public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                // Only a successful response overwrites the cache entry. A non-2xx status is
                // handled like a network failure and reads the cached copy.
                if (response.isSuccessful()) {

                    //Запихиваем полученную инфу в кэш
                    final GetCompHoroDescResponce responceBody = response.body();
                    cacheHandler.save(nameForDescCache, responceBody);

                    handleDescReponceBodyData(responceBody);

                } else {
                    //Пытаемся получить данные из кэша
                    cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                        @Override
                        public void success(GetCompHoroDescResponce responceBody) {
                            handleDescReponceBodyData(responceBody);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {

                //Пытаемся получить данные из кэша
                cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void success(GetCompHoroDescResponce responceBody) {
                        handleDescReponceBodyData(responceBody);
                    }
                });

            }
        });
    }

    private void handleDescReponceBodyData(GetCompHoroDescResponce responceBody) {
        // A null body or null text leaves contentTV showing whatever it already had, for example
        // when the cache holds nothing for this key.
        if (responceBody != null && responceBody.horoDesc != null) {
            contentTV.setText(responceBody.horoDesc);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onShareBtnClick(View v) {
        // The text is read back from the view, so a share before loading finishes sends the
        // layout's initial text.
        String content = ((TextView) (findViewById(R.id.content))).getText().toString();
        content = TextParser.getFirstParagraph(content);

        // Only the first paragraph is shared, followed by a newline and the store link string.
        String sendBody = content + "\n" + getResources().getString(R.string.http_market_link);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendBody);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Reads the code saved by MainActivity.saveConsent and returns 0 when nothing is stored, which
     * is the same value as personalized.
     */
    public int getConsent() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        return prefMgr.getInt("consent", 0);
    }

    @Override
    protected int getBlockNumber() {
        return 3;
    }
}
