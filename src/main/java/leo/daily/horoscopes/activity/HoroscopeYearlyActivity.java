/*
 * Shows yearly horoscope sections in a five-page ViewPager. Its tabs are the even-indexed children
 * of ly_bar, with page n tied to child 2n. Tapping a tab moves the pager, and each page change
 * moves the selection to the new tab. An interstitial ad is loaded at create, and is
 * non-personalized when the stored consent is 1. Back or the back button shows that ad and
 * finishes once it closes, or finishes right away if none has loaded. The share button sends the
 * first paragraph of the visible page's text with the market link.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.AbstractSectionFragment;
import leo.daily.horoscopes.fragment.NewHoroscopeYearlyFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeYearlyActivity extends FragmentActivity implements Const{

    public int currentFragment = 0;

    private ViewPagerAdapter adapterViewPager;
    static final int VIEWPAGE_COUNT = 5;

    private AdRequest adRequest;
    private InterstitialAd interstitial;

    private ViewPager vp_Yearly;
    private LinearLayout ly_bar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yearly_horoscope);

        // Must run before any back press can occur, because displayInterstitial uses the
        // interstitial field without checking it for null.
        initNewInterstitial();
        // initialize looks up views, so it comes after setContentView and before setCurrentItem,
        // which needs the pager and its adapter.
        initialize();

        Intent intent = getIntent();
        int page = intent.getIntExtra("tab", 0);
        // The starting page is read only here, from the intent's tab extra, and is 0 when the
        // extra is absent; it is not reapplied on resume.
        vp_Yearly.setCurrentItem(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initialize() {

        findViewById(R.id.ly_back).setOnClickListener(button_clicked);
        findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

        // tabs sit at even positions of the bar
        ly_bar = findViewById(R.id.ly_bar);
        // Odd children are skipped, so a click that reaches the listener's default case always
        // comes from a tab.
        for (int i = 0; i < ly_bar.getChildCount(); i++) {
            if (i%2 == 0) ly_bar.getChildAt(i).setOnClickListener(button_clicked);
        }

        vp_Yearly = findViewById(R.id.viewpager_yearly);

        adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
        vp_Yearly.setAdapter(adapterViewPager);

        vp_Yearly.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The old tab is cleared before currentFragment changes, because setTabPosition
                // only sets. For example, moving from page 1 to page 2 unselects child 2 and
                // selects child 4.
                ly_bar.getChildAt(currentFragment*2).setSelected(false);
                currentFragment = position;
                setTabPosition(currentFragment);

            }
        });
        // Marks the first tab at start; another starting page from the intent is selected through
        // onPageSelected when onCreate moves the pager.
        setTabPosition(currentFragment);

    }

    public void initNewInterstitial() {

        // A consent value of 1 adds the AdMob extra npa=1 for non-personalized ads. Any other
        // value, including the default 0, sends a plain request.
        if (getConsent() == 1){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The load completes asynchronously, so an early back press can find no ad ready and just
        // finish.
        interstitial.loadAd(adRequest);
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();

            // The close listener is attached when the ad is shown, so finishing waits until the
            // user dismisses it.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
        else {
            finish();
        }
    }


    View.OnClickListener button_clicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ly_back:
                    displayInterstitial();
                    break;
                case R.id.ry_main_toptab_home:
                    // Looks up the visible page by the tag android:switcher:<pager id>:<position>
                    // that FragmentPagerAdapter gives its fragments. A page not yet created yields
                    // null, and the resulting NullPointerException is caught, leaving tempTxt
                    // empty.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_yearly + ":" + vp_Yearly.getCurrentItem());
                    String tempTxt = "";
                    try {
                        tempTxt = ((AbstractSectionFragment) fragment).getTextContent();
                    } catch (NullPointerException e){

                    }

                    // The shared text is the first paragraph as TextParser extracts it, then a
                    // newline, then the market link.
                    String linkToShare = TextParser.getFirstParagraph(tempTxt) + "\n" + getResources().getString(R.string.http_market_link);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,linkToShare);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;

                default:
                    // Halving the tapped child's index gives its page; for example, child 8 opens
                    // page 4, the last one.
                    vp_Yearly.setCurrentItem(ly_bar.indexOfChild(view)/2);
                    break;
            }
        }
    };

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return VIEWPAGE_COUNT;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {

            // All five pages use the same fragment class, told apart only by the section argument,
            // from 0 to 4.
            Fragment fragment = new NewHoroscopeYearlyFragment();


            Bundle args = new Bundle();
            args.putInt("section", position);
            fragment.setArguments(args);
            return fragment;

        }
    }

    // marks the tab of the given page as selected
    private void setTabPosition(int currentPosition) {

        // Page n's tab is child 2n. If the bar has no such child, nothing is selected and no error
        // occurs.
        View v = ly_bar.getChildAt(currentPosition*2);
        if (v !=null)  v.setSelected(true);
    }

    @Override
    public void onBackPressed() {
        // Closes at once, or after the ad when one is loaded.
        displayInterstitial();
    }

    public int getConsent(){
        // Reads the consent flag from the private Horoscope_preference store through PrefMgr, with
        // 0 as the default.
        SharedPreferences stpref = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(stpref);
        return prefMgr.getInt("consent", 0);
    }
}
