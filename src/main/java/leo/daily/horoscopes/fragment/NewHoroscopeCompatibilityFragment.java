/*
 * Compatibility screen for the build's sign paired with the sign given as the section. It builds
 * on the lighter base, so there are no comments or ads. It shows "sign + partner" in a custom
 * font, then requests the compatibility text with block 5. Like the daily screen, it caches a
 * successful response under a sign-and-section key and falls back to that cache on an HTTP error
 * or failure. Two static and private helpers test whether a view is visible on screen.
 */
package leo.daily.horoscopes.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.http.ApiFacade;
import leo.daily.horoscopes.http.Cache;
import leo.daily.horoscopes.http.response.GetCompHoroDescResponce;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewHoroscopeCompatibilityFragment extends AbstractSectionFragmentComp implements Const {

    public NewHoroscopeCompatibilityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_fragment_compatibility_horoscope, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super sets signNum and sectionType, which the title uses. For example, sign 4 with
        // section 6 shows the display names of 4 and 6 joined by " + ". A section outside 0..11
        // throws.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_horotype_sign)).setText(String.format("%s + %s",getSignRusName(),getSignRusName(sectionType)));

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "zrussian.ttf");
        ((TextView) view.findViewById(R.id.tv_horotype_sign)).setTypeface(font);


        loadDesc();

    }

    private void loadDesc(){

        final Cache cacheHandler = new Cache<>(new Handler(Looper.getMainLooper()));
        // Cache key from the compatibility API name plus sign and partner index, such as "46" for
        // 4 and 6.
        final String nameForDescCache = Const.ApiName.compatibility.value()+signNum+sectionType;

        ApiFacade api = ApiFacade.getInstance();

        // Block 5 selects compatibility content; sectionType is sent as the partner sign.
        Call<GetCompHoroDescResponce> call = api.getConfig().getHoroDesc(getBlockNumber(), signNum, sectionType);

        call.enqueue(new Callback<GetCompHoroDescResponce>() {
            @Override
            public void onResponse(Call<GetCompHoroDescResponce> call, Response<GetCompHoroDescResponce> response) {
                // Success caches and renders; both error paths below render the cached copy
                // instead.
                if(response.isSuccessful()) {
                    GetCompHoroDescResponce responce = response.body();
                    cacheHandler.save(nameForDescCache,responce);

                    handleDescReponceBodyData(responce);
                }else{


                    cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                        @Override
                        public void success(GetCompHoroDescResponce responce) {
                            handleDescReponceBodyData(responce);
                        }
                    });

                }
            }

            @Override
            public void onFailure(Call<GetCompHoroDescResponce> call, Throwable t) {


                cacheHandler.get(nameForDescCache, new Cache.Callback<GetCompHoroDescResponce>() {
                    @Override
                    public void success(GetCompHoroDescResponce responce) {
                        handleDescReponceBodyData(responce);
                    }
                });


            }
        });

    }

    private void handleDescReponceBodyData(GetCompHoroDescResponce responce){

        // A null response or description leaves the content view unchanged.
        if(responce == null || responce.horoDesc == null){
            return;
        }
        contentTV.setText(responce.horoDesc);

    }


    /**
     * Returns false for a null or hidden view. Otherwise it intersects the view's global visible
     * rect with a rect the size of parent at origin 0,0. For example, a view at top 900 and bottom
     * 1000 against an 800-pixel-high parent does not overlap, so it returns false.
     */
    public static boolean isVisible(final View view,ViewGroup parent) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        final Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        final Rect screen = new Rect(0, 0, parent.getWidth(), parent.getHeight());
        return actualPosition.intersect(screen);
    }

    /**
     * getLocalVisibleRect replaces the hit rect just stored in scrollBounds with v's visible part,
     * and it returns true when any of v is visible.
     */
    private boolean checkViewAndUpdate(View v,ViewGroup sv){
        Rect scrollBounds = new Rect();
        sv.getHitRect(scrollBounds);

        return v.getLocalVisibleRect(scrollBounds);
    }

    @Override
    int getBlockNumber() {
        return 5;
    }

}
