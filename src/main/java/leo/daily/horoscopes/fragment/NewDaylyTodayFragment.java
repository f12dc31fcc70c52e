/*
 * Screen for a daily, tomorrow, weekly or monthly horoscope of the build's sign. After the base
 * class wires comments, reply and ads, it shows the sign title in a custom font and a period title
 * chosen by sectionType. It then requests the description from the API. A successful response is
 * cached under a key built from sign and section and rendered. An HTTP error or network failure
 * falls back to the cached copy, and rendering is skipped if the view is gone by then.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.Cache;
import leo.daily.horoscopes.http.response.GetDailyHoroDescResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDaylyTodayFragment extends AbstractSectionFragment  implements Const {
    private TextView tv_HoroType;
    private TextView tv_DailyType;
    ImageView mecyac;



    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Lowercase English sign key set by setSignName; it stays null for ids outside 0..11.
     */
    private String sign_name;

    /**
     * Each check is independent and at most one matches; for example, 4 sets "leo".
     */
    private void setSignName(int sign_id){

        if (sign_id == 0) {
            this.sign_name = "aries";
        }
        if (sign_id == 1) {
            this.sign_name = "taurus";
        }
        if (sign_id == 2) {
            this.sign_name = "gemini";
        }
        if (sign_id == 3) {
            this.sign_name = "cancer";
        }
        if (sign_id == 4) {
            this.sign_name = "leo";
        }
        if (sign_id == 5) {
            this.sign_name = "virgo";
        }
        if (sign_id == 6) {
            this.sign_name = "libra";
        }
        if (sign_id == 7) {
            this.sign_name = "scorpio";
        }
        if (sign_id == 8) {
            this.sign_name = "sagittarius";
        }
        if (sign_id == 9) {
            this.sign_name = "capricorn";
        }
        if (sign_id == 10) {
            this.sign_name = "aquarius";
        }
        if (sign_id == 11) {
            this.sign_name = "pisces";
        }


    }
    public NewDaylyTodayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.new_fragment_daily_horocope, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the same resource the base class uses for signNum.
        setSignName(getResources().getInteger(R.integer.sign_id));

        this.tv_HoroType = view.findViewById(R.id.tv_horoname);
        this.tv_DailyType = view.findViewById(R.id.tv_dailyhorotype);




        this.tv_HoroType.setText(getSignRusName());
        // The font is loaded from assets on every view creation; getActivity() must be non-null
        // here.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "zrussian.ttf");
        this.tv_HoroType.setTypeface(font);

        // sectionType is already set because super.onViewCreated ran first.
        setDailyHoroscopeType(sectionType);

        loadDesc();
    }

    private void loadDesc(){

        // The cache is built with a main-looper Handler; the results it returns end in
        // handleDescReponceBodyData, which touches views.
        final Cache cacheHandler = new Cache<>(new Handler(Looper.getMainLooper()));
        // The key joins the API name with sign and section; for example, signNum 4 and sectionType
        // 2 append "42".
        final String nameForDescCache = Const.ApiName.daily_data.value()+signNum+sectionType;

        ApiFacade api = ApiFacade.getInstance();

        // Block 1, plus sign and section, selects the description on the server.
        Call<GetDailyHoroDescResponse> call = api.getConfig().getDailyHoroDesc(getBlockNumber(), signNum, sectionType);

        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread.
        call.enqueue(new Callback<GetDailyHoroDescResponse>() {
            @Override
            public void onResponse(Call<GetDailyHoroDescResponse> call, Response<GetDailyHoroDescResponse> response) {
                if(response.isSuccessful()) {
                    GetDailyHoroDescResponse responce = response.body();
                    // The body is cached before rendering, so a later failed request can show it.
                    cacheHandler.save(nameForDescCache,responce);

                    handleDescReponceBodyData(responce);
                }else{


                    // A non-2xx response falls back to the last cached description for the same
                    // key.
                    cacheHandler.get(nameForDescCache, new Cache.Callback<GetDailyHoroDescResponse>() {
                        @Override
                        public void success(GetDailyHoroDescResponse responce) {
                            handleDescReponceBodyData(responce);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<GetDailyHoroDescResponse> call, Throwable t) {


                // On a network failure the same cache fallback applies.
                cacheHandler.get(nameForDescCache, new Cache.Callback<GetDailyHoroDescResponse>() {
                    @Override
                    public void success(GetDailyHoroDescResponse responce) {
                        handleDescReponceBodyData(responce);
                    }
                });


            }
        });

    }


    private void handleDescReponceBodyData(GetDailyHoroDescResponse responce){

        // The response may arrive after the fragment's view is destroyed; getView() is then null
        // and nothing is rendered.
        if(responce == null || responce.horoscope == null || getView() == null){
            return;
        }
        contentTV.setText(responce.horoscope);

        TextView tv_DailyDate = getView().findViewById(R.id.tv_daily_date);
        // The date is set without a check; TextView shows null as empty text.
        tv_DailyDate.setText(responce.dailyDate);


        // A null or empty special note hides its view rather than leaving a blank line.
        if(responce.dailySpecial == null || responce.dailySpecial.equals("")){
            getView().findViewById(R.id.tv_daily_special).setVisibility(View.GONE);

        }else {
            TextView tv_DailySpecial = getView().findViewById(R.id.tv_daily_special);
            tv_DailySpecial.setText(responce.dailySpecial);
        }


    }

    /**
     * 0 today, 1 tomorrow, 2 weekly, 3 monthly; other values leave the layout's default text.
     */
    private void setDailyHoroscopeType(int section_det_num){

        switch (section_det_num) {
            case 0:{
                this.tv_DailyType.setText(R.string.daily_today_title);
                break;
            }
            case 1:{
                this.tv_DailyType.setText(R.string.daily_tomorrow_title);
                break;
            }
            case 2:{
                this.tv_DailyType.setText(R.string.weekly_title);
                break;
            }
            case 3:{
                this.tv_DailyType.setText(R.string.monthly_title);
                break;
            }
        }

    }

    @Override
    int getBlockNumber() {
        return 1;
    }

}
