/*
 * Shows compatibility readings in a twelve-page ViewPager driven by a tab bar. The tabs are the
 * even-indexed children of ly_bar, so page n maps to child 2n. Tapping a tab moves the pager, and
 * each page change clears the old tab and selects the new one. The starting page comes from the
 * intent's "tab" extra, defaulting to 0. The share button sends the first paragraph of the visible
 * page's text with the market link, and the back button closes the screen directly.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.NewHoroscopeCompatibilityFragment;
import leo.daily.horoscopes.utils.TextParser;

public class HoroscopeCompatibilityActivity extends FragmentActivity implements Const{

	public int currentFragment = 0;

    private ViewPagerAdapter adapterViewPager;
	static final int VIEWPAGE_COUNT = 12;

	private InterstitialAd interstitial;
    
    private ViewPager vp_Daily;
	private LinearLayout ly_bar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compatibility_horoscope2);
		// Called explicitly because this class extends FragmentActivity. It must follow
		// setContentView, since it looks up views, and precede setCurrentItem, which needs the
		// pager and adapter.
		initialize();
		
		Intent intent = getIntent();
		int page = intent.getIntExtra("tab", 0);
		vp_Daily.setCurrentItem(page);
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
		// Only even children get the listener, so a click that reaches the listener's default case
		// always comes from a tab.
		for (int i = 0; i < ly_bar.getChildCount(); i++) {
			if (i%2==0) ly_bar.getChildAt(i).setOnClickListener(button_clicked);
		}

		vp_Daily = findViewById(R.id.viewpager_daily);

		adapterViewPager = new ViewPagerAdapter(getSupportFragmentManager());
		vp_Daily.setAdapter(adapterViewPager);

		vp_Daily.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// setTabPosition only sets the selection and never clears it, so the old tab is
				// cleared here before currentFragment changes. For example, moving from page 3 to
				// page 4 unselects child 6 and selects child 8.
				ly_bar.getChildAt(currentFragment*2).setSelected(false);
				currentFragment = position;
				setTabPosition(currentFragment);
			}
		});
		// Selects the first tab at start; a different starting page from the intent is marked
		// through onPageSelected when onCreate moves the pager.
		setTabPosition(currentFragment);

	}

	public void initNewInterstitial() {
		AdRequest adRequest;
		adRequest = new AdRequest.Builder().build();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
		interstitial.loadAd(adRequest);
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			interstitial.setAdListener(new AdListener(){
				@Override
				public void onAdClosed () {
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
					finish();
					break;
				case R.id.ry_main_toptab_home:
					// Finds the visible page by the android:switcher tag that FragmentPagerAdapter
					// assigns. If no fragment exists yet, the call throws a NullPointerException,
					// which is caught so only empty text goes through TextParser before the link.
					Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_daily + ":" + vp_Daily.getCurrentItem());
					String tempTxt = "";
					try {
						tempTxt = ((NewHoroscopeCompatibilityFragment) fragment).getTextContent();
					} catch (NullPointerException e){

					}

					String linkToShare = TextParser.getFirstParagraph(tempTxt) + "\n" + getResources().getString(R.string.http_market_link);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT,linkToShare);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
					break;

				default:
					// Turns the tapped tab back into its page by halving its child index; for
					// example, child 10 gives page 5.
					vp_Daily.setCurrentItem(ly_bar.indexOfChild(view)/2);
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

            // Every page is the same fragment class, told apart only by its section argument, from
            // 0 to 11.
            Fragment fragment = new NewHoroscopeCompatibilityFragment();


			Bundle args = new Bundle();
			args.putInt("section", position);
			fragment.setArguments(args);
			return fragment;

		}
	}

    // marks the tab of the given page as selected
	private void setTabPosition(int currentPosition) {
		// Child 2n holds the tab for page n. A missing child, as when the bar has fewer tabs than
		// pages, is skipped.
		View v = ly_bar.getChildAt(currentPosition*2);
		if (v !=null)  v.setSelected(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



}
