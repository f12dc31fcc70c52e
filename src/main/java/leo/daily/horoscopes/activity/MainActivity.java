/*
 * Home screen that wires up the navigation drawer, the buttons that open the other horoscope
 * screens, an intro audio track, GDPR ad-consent handling and a rating prompt shown on exit.
 * onCreate sets up every listener once, and each button that leaves the screen calls pauseMp
 * first, so the shared MediaPlayer stops and the play icon is reset. saveName, saveConsent and
 * getUserName each open the same private preferences file through a new PrefMgr. makeConsentForm
 * stores the form in a field, and the form's load callback shows it, so load must come before
 * showConsentForm. Once showRateFragment has set the rate fragment, onBackPressed behaves
 * differently.
 */
package leo.daily.horoscopes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.MalformedURLException;
import java.net.URL;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.rate.RateFragmentStart;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.utils.RatePreferences;

public class MainActivity extends BaseActivity {

    private static String[] timeArr = new String[24];

    // Hour labels "00:00" .. "23:00"
    static {
        // The ternary pads single-digit hours: i = 7 gets the "0" prefix and gives "07:00", while
        // i = 12 gets none and gives "12:00".
        int i;
        for (i = 0; i < 24; i++)
            timeArr[i] = (i < 10 ? "0" : "") + i + ":00";
    }

    private AlertDialog dlg = null;

    /**
     * onCreate sets it with MediaPlayer.create(), which returns null if the raw resource can't be
     * prepared; pauseMp and initMp check for null. onDestroy releases it.
     */
    private MediaPlayer mP;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Set only by showRateFragment. Once it is non-null, the next back press finishes the activity
     * without re-checking the prompt rules, and onPause removes the fragment while it is still
     * shown.
     */
    private RateFragmentStart fragment;

    private String sign_name;

    /**
     * Maps the 0–11 sign index from resources to a lowercase sign name, in zodiac order starting
     * with aries. Any other id leaves sign_name unchanged, which is null if it was never set. Each
     * if is tested on its own, so all twelve comparisons run on every call.
     */
    private void setSignName(int id){
        if (id == 0) sign_name = "aries";
        if (id == 1) sign_name = "taurus";
        if (id == 2) sign_name = "gemini";
        if (id == 3) sign_name = "cancer";
        if (id == 4) sign_name = "leo";
        if (id == 5) sign_name = "virgo";
        if (id == 6) sign_name = "libra";
        if (id == 7) sign_name = "scorpio";
        if (id == 8) sign_name =  "sagittarius";
        if (id == 9) sign_name =  "capricorn";
        if (id == 10) sign_name =  "aquarius";
        if (id == 11) sign_name =  "pisces";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        // The same asset font styles the titles on the other screens too.
        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "zrussian.ttf");

        ((TextView) findViewById(R.id.main_title)).setTypeface(myFont);

        // The drawer header holds the name editor, the consent entry and the menu links. They are
        // kept in final locals so the anonymous listeners below can reach them.
        final View navigHeader = ((NavigationView) findViewById(R.id.navigation)).getHeaderView(0);
        final View nameLayout = navigHeader.findViewById(R.id.nameLayout);
        // play must be assigned before initMp runs, because initMp may change its background.
        play = findViewById(R.id.playButton);

        //MP3

        mP = MediaPlayer.create(MainActivity.this, R.raw.intro);
        initMp();

        // The sign comes from an integer resource, not from a user choice.
        setSignName(getResources().getInteger(R.integer.sign_id));

        //GDPR

        String[] publisherIds = {"pub-0000000000000000"};
        // The consent status is fetched asynchronously, and the listener runs later, possibly
        // after onCreate has returned.
        ConsentInformation.getInstance(this)
                .requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        ConsentInformation consentInfo = ConsentInformation.getInstance(getApplicationContext());
                        // Inside the EEA, or when the location is unknown, the consent entry is
                        // shown and made clickable. Elsewhere nothing here runs, so analytics
                        // keeps whatever setting it already had.
                        boolean inEea = consentInfo.isRequestLocationInEeaOrUnknown();
                        if(inEea) {
                            navigHeader.findViewById(R.id.consent).setVisibility(View.VISIBLE);
                            navigHeader.findViewById(R.id.consent).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    form = makeConsentForm(MainActivity.this);
                                    form.load();
                                }
                            });

                            // The fetched status is applied on every launch. PERSONALIZED enables
                            // analytics, NON_PERSONALIZED disables it, and UNKNOWN opens the
                            // consent form so the user picks one.
                            switch (consentStatus) {
                                case PERSONALIZED: {
                                    FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                                    break;
                                }
                                case NON_PERSONALIZED:{
                                    FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                                    break;
                                }
                                case UNKNOWN: {
                                    form = makeConsentForm(MainActivity.this);
                                    form.load();
                                    break;
                                }
                            }
                        }
                    }
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {

                    }
                });


        final EditText nameET = navigHeader.findViewById(R.id.nameET);

        navigHeader.findViewById(R.id.changeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected with an inline error. Otherwise the name is saved, a
                // toast confirms it and the editor collapses.
                if (nameET.getText().toString().isEmpty()) {
                    nameET.setError("Write your name");
                } else {
                    saveName(nameET.getText().toString());
                    Toast.makeText(mApplicationContext, "Name successfully changed", Toast.LENGTH_LONG).show();
                    nameLayout.setVisibility(View.GONE);
                }
            }
        });

        navigHeader.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameLayout.setVisibility(View.GONE);
            }
        });

        navigHeader.findViewById(R.id.changeNameBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the editor. Opening it prefills the field with the stored name, or with
                // an empty string if none has been saved.
                if(nameLayout.getVisibility() == View.VISIBLE) {
                    nameLayout.setVisibility(View.GONE);
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    nameET.setText(getUserName());
                }

            }
        });

        navigHeader.findViewById(R.id.wallpapersBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent wallIntent = new Intent(MainActivity.this, WallActivity.class);
                startActivity(wallIntent);
            }
        });

        navigHeader.findViewById(R.id.zadiacBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleHoroscopes"));
                startActivity(intent);
            }
        });

        navigHeader.findViewById(R.id.privacyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.horoscope-app.example/privacy.html"));
                startActivity(intent);
            }
        });

        DrawerLayout mDrawerLayout = findViewById(R.id.drawerLayout);

        // The toggle serves only as the drawer listener. It gets a new Toolbar that is not in the
        // layout, because the menu button below opens the drawer. Closing the drawer hides the
        // name editor, so the drawer always reopens with the editor collapsed.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, new Toolbar(mApplicationContext), R.string.test_content, R.string.test_content) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                nameLayout.setVisibility(View.GONE);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        findViewById(R.id.playButtonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the icon on each tap so it shows the action the next tap will take.
                if (mP.isPlaying()) {
                    mP.pause();
                    play.setBackgroundResource(R.drawable.icon_play);
                } else {
                    mP.start();
                    play.setBackgroundResource(R.drawable.icon_pause);
                }
            }
        });

        findViewById(R.id.znak2019).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent videoIntent = new Intent(MainActivity.this, YouTubeActivity.class);
                // Passes "clip" = 2, whereas the video button below starts the same activity with
                // no extra.
                videoIntent.putExtra("clip", 2);
                startActivity(videoIntent);
            }
        });

        findViewById(R.id.button_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent myIntent = new Intent(MainActivity.this, NewHoroscopeZodiacActivity.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.button_daily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent myIntent = new Intent(MainActivity.this, DailyHoroscopeActivity.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.button_yearly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent myIntent = new Intent(MainActivity.this, HoroscopeYearlyActivity.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.button_love).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent myIntent = new Intent(MainActivity.this, HoroscopeCompatibilityActivity.class);
                startActivity(myIntent);
            }
        });

        findViewById(R.id.button_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseMp();
                Intent videoIntent = new Intent(MainActivity.this, YouTubeActivity.class);
                startActivity(videoIntent);
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DrawerLayout) findViewById(R.id.drawerLayout)).openDrawer(Gravity.START);
            }
        });

        // The completion callback is empty, so nothing in this screen waits for the ads SDK to
        // finish initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //MP3
        pauseMp();

        if (fragment != null && !fragment.isHidden()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mP is null when MediaPlayer.create failed, so release runs only on a real player.
        if (mP != null) mP.release();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            finish();
        } else {
            pauseMp();

            long now = System.currentTimeMillis();
            // The checks run in order: a dialog turned off wins, then a dialog never shown, then
            // the time limit. 259200000 ms = 3 × 24 × 60 × 60 × 1000. For example, if the prompt
            // was last shown two days ago, 172800000 ms have passed, which is below the limit, so
            // the activity just finishes.
            if (RatePreferences.isDialogOff(this)) {
                finish();
            } else if (!RatePreferences.isFirstlyShowed(this)) {
                showRateFragment();
            } else {
                // Ask again at most once every three days
                if (now - RatePreferences.getLastTimeShowed(this) > 259200000L) {
                    showRateFragment();
                } else {
                    finish();
                }
            }
        }
    }

    //MP3

    ImageView mecyac;

    /**
     * Shows icon_play while the player is paused or stopped and icon_pause while it plays.
     */
    ImageView play;

    /**
     * Does nothing when mP is null or not playing, so callers can call it without checking first.
     */
    private void pauseMp() {
        if (mP != null) {
            if (mP.isPlaying()) {
                mP.pause();
                play.setBackgroundResource(R.drawable.icon_play);
            }
        }
    }

    private void initMp() {
        // The flag is set right after start, so auto-play happens at most once across launches. If
        // mP is null the flag is not set, and a later launch with a working player still
        // auto-plays.
        if ((mP != null) && (!RatePreferences.isFirstlyPlaid(this))) {
            mP.start();
            RatePreferences.firstlyPlaid(this);

        } else {
            play.setBackgroundResource(R.drawable.icon_play);
        }
    }

    /**
     * onBackPressed calls this only while fragment is null and never clears it, so at most one
     * rate fragment is added per activity instance.
     */
    private void showRateFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new RateFragmentStart();
        ft.add(R.id.container_fragment_rate, fragment);
        ft.commit();
    }

    /**
     * All three preference helpers use the private "Horoscope_preference" file, and the other
     * screens read "consent" from the same file.
     */
    public void saveName(String name){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        prefMgr.put("user_name", name);
    }

    /**
     * The stored code is 0 for personalized and 1 for non-personalized (see onConsentFormClosed).
     * Readers fall back to 0 when nothing is stored.
     */
    public void saveConsent(int consent){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        prefMgr.put("consent", consent);
    }

    public String getUserName(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        return prefMgr.getString("user_name", "");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent instead of the one that
        // created the activity.
        setIntent(intent);
    }

    //GDPR

    private ConsentForm form;

    /**
     * Called only from the form's load callback, so by then form has been built and loaded.
     */
    private void showConsentForm() {
        form.show();
    }

    private ConsentForm makeConsentForm(Context context) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://www.horoscope-app.example/privacy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Assigns the field as well as returning it, so the caller's assignment and
        // showConsentForm use the same instance. The form offers the personalized and the
        // non-personalized choices, with no ad-free option.
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                saveConsent(0);
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                                break;
                            case NON_PERSONALIZED:
                                saveConsent(1);
                                FirebaseAnalytics.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                                break;
                            case UNKNOWN:
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        return form;
    }
}
