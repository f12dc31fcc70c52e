/*
 * Shows the sign's horoscope in a four-page ViewPager whose tab labels and pager stay in step.
 * Tapping a tab moves the pager. Each page change marks its tab selected and writes the page into
 * the launching intent's "tab" extra, which onCreate and onResume read back. An interstitial ad is
 * loaded at create, and is non-personalized when the stored consent is 1. Back or the back button
 * shows that ad and finishes when it closes, or finishes at once if none has loaded. The share
 * button sends the first paragraph of the visible page's text plus the market link.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import leo.daily.horoscopes.fragment.NewDaylyTodayFragment;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.TextParser;

/**
 * Hosts four pages (today, tomorrow, week, month), all drawn by the same fragment type and told
 * apart only by the "section" argument.
 */
public class DailyHoroscopeActivity extends FragmentActivity implements Const {

    /**
     * These indexes serve as the pager positions, the tab mapping in the click listener and the
     * "section" argument each fragment receives.
     */
    static final int TODAY_DAILY    = 0;
	static final int TOMORROW_DAILY = 1;
	static final int WEEKLY_DAILY   = 2;
	static final int MONTHLY_DAILY  = 3;
    

	private AdRequest adRequest;
	private InterstitialAd interstitial;


	/**
	 * Index of the page last selected; it starts at 0 and changes only in onPageSelected.
	 */
	public int currentFragment = 0;
	private int m_HoroscopeType;
	String Tag = "DailyHoroscopeActivity";

	private ViewPagerAdapter adapterViewPager;
	/**
	 * getItem has cases only for positions 0 to 3, so this count must stay at four.
	 */
	static final int VIEWPAGE_COUNT = 4;

		
	private TextView tv_daily_today;
	private TextView tv_daily_tomorrow;
	private TextView tv_daily_weekly;
	private TextView tv_daily_monthly;
    
    private ViewPager vp_Daily;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_horoscope_activities);
		initNewInterstitial();
		// This class extends FragmentActivity, so initialize is called explicitly. It must come
		// after setContentView, because it looks up views by id, and before setCurrentItem, which
		// needs vp_Daily and its adapter.
		initialize();
		
		Intent intent = getIntent();
		int page = intent.getIntExtra("tab", TODAY_DAILY);
		// The "tab" extra picks the starting page and falls back to today when absent; it then
		// follows the page shown and is reapplied on every resume.
		vp_Daily.setCurrentItem(page);
	}



	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		int page = intent.getIntExtra("tab", TODAY_DAILY);
		// Reapplies the intent's tab, which follows the page shown, so returning from another
		// screen keeps the user's page.
		vp_Daily.setCurrentItem(page);
	}



	public void initialize() {

		m_HoroscopeType = getResources().getInteger(R.integer.sign_id);

		findViewById(R.id.ly_back).setOnClickListener(button_clicked);
		findViewById(R.id.ry_main_toptab_home).setOnClickListener(button_clicked);

		tv_daily_today = findViewById(R.id.btn_daily_today);
		tv_daily_today.setOnClickListener(button_clicked);

		tv_daily_tomorrow = findViewById(R.id.btn_daily_tomorrow);
		tv_daily_tomorrow.setOnClickListener(button_clicked);

		tv_daily_weekly = findViewById(R.id.btn_daily_weekly);
		tv_daily_weekly.setOnClickListener(button_clicked);

		tv_daily_monthly = findViewById(R.id.btn_daily_monthly);
		tv_daily_monthly.setOnClickListener(button_clicked);

		vp_Daily = findViewById(R.id.viewpager_daily);

		// FragmentPagerAdapter stores each page's fragment in the fragment manager under the tag
		// android:switcher:<pager id>:<position>, which the share handler uses to find the visible
		// page.
		adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
		vp_Daily.setAdapter(adapterViewPager);

		vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentFragment = position;
                // Storing the position in the intent lets onResume restore this page. For example,
                // swiping to the week page stores 2.
                getIntent().putExtra("tab", position);
                setTabPosition(currentFragment);
            }
        });
		// Marks the today tab at start. When onCreate then moves to a different starting page, the
		// pager reports it through onPageSelected, which selects that tab instead.
		setTabPosition(currentFragment);

	}

	public void initNewInterstitial() {
		// A consent value of 1 adds the AdMob extra npa=1, which requests non-personalized ads.
		// Any other value, including the default 0, sends a plain request.
		if (getConsent() == 1){
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		// Loading finishes asynchronously, so a back press soon after create can find nothing
		// loaded and simply finish.
		interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			// The close listener is attached when the ad is shown, so the activity finishes only
			// after the user dismisses the ad.
			interstitial.setAdListener(new AdListener(){
				@Override
				public void onAdClosed () {
					finish();
				}
			});
		}  else {

			finish();
		}
	}

	/**
	 * One listener serves the back button, the share button and the four tabs, and dispatches on
	 * view id; each tab maps directly to its page constant.
	 */
	View.OnClickListener button_clicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {

				case R.id.ly_back:
					displayInterstitial();
					break;

				case R.id.btn_daily_today:
					vp_Daily.setCurrentItem(TODAY_DAILY);
					break;

				case R.id.btn_daily_tomorrow:
					vp_Daily.setCurrentItem(TOMORROW_DAILY);
					break;

				case R.id.btn_daily_weekly:
					vp_Daily.setCurrentItem(WEEKLY_DAILY);
					break;

				case R.id.btn_daily_monthly:
					vp_Daily.setCurrentItem(MONTHLY_DAILY);
					break;
				case R.id.ry_main_toptab_home:
					// If the visible page's fragment has not been created, the lookup yields null.
					// The getTextContent call then throws a NullPointerException, which is caught
					// so tempTxt stays empty.
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_daily + ":" + vp_Daily.getCurrentItem());
					String tempTxt = "";
					try {
						tempTxt = ((NewDaylyTodayFragment) fragment).getTextContent();
					} catch (NullPointerException e){

					}

					// The shared text is the first paragraph as TextParser extracts it, then a
					// newline, then the market link string.
					String linkToShare = TextParser.getFirstParagraph(tempTxt) + "\n" + getResources().getString(R.string.http_market_link);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT,linkToShare);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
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
			// All four positions build the same fragment class, and only the section argument
			// tells each page which period to show. Any other position leaves fragment null, so
			// setArguments would throw.
			Fragment fragment = null;
			switch (position) {
				case TODAY_DAILY:
                    fragment = new NewDaylyTodayFragment();
					break;
				case TOMORROW_DAILY:
                    fragment = new NewDaylyTodayFragment();
					break;
				case WEEKLY_DAILY:
                    fragment = new NewDaylyTodayFragment();
					break;
				case MONTHLY_DAILY:
                    fragment = new NewDaylyTodayFragment();
					break;
			}
			Bundle args = new Bundle();
			args.putInt("section", position);
			fragment.setArguments(args);
			return fragment;
		}
	}
	// marks the tab of the given page as selected
	private void setTabPosition(int currentPosition) {
		// Selects exactly one tab and clears the other three; a position outside 0 to 3 leaves
		// every tab as it was.
		switch (currentPosition) {
		case TODAY_DAILY:
			tv_daily_today.setSelected(true);
			tv_daily_tomorrow.setSelected(false);
			tv_daily_weekly.setSelected(false);
			tv_daily_monthly.setSelected(false);
			break;
		case TOMORROW_DAILY:
			tv_daily_today.setSelected(false);
			tv_daily_tomorrow.setSelected(true);
			tv_daily_weekly.setSelected(false);
			tv_daily_monthly.setSelected(false);
			break;
		case WEEKLY_DAILY:
			tv_daily_today.setSelected(false);
			tv_daily_tomorrow.setSelected(false);
			tv_daily_weekly.setSelected(true);
			tv_daily_monthly.setSelected(false);
			break;
		case MONTHLY_DAILY:
			tv_daily_today.setSelected(false);
			tv_daily_tomorrow.setSelected(false);
			tv_daily_weekly.setSelected(false);
			tv_daily_monthly.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		 // Closes at once, or after the ad when one is loaded.
		 displayInterstitial();
	}
	
	public int getConsent(){
		// Reads the consent flag from the private Horoscope_preference store through PrefMgr,
		// using 0 as the default.
		SharedPreferences stpref = getApplicationContext().getSharedPreferences("Horoscope_preference", MODE_PRIVATE);
		PrefMgr prefMgr = new PrefMgr(stpref);
		return prefMgr.getInt("consent", 0);
	}

}
