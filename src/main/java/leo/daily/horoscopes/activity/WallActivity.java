/*
 * Wallpaper picker screen. Each of the three tiles sets the device wallpaper from a bundled raw
 * resource and then closes the screen, whether or not the wallpaper was set. The share button
 * sends only the store link as plain text, and the home button just finishes. getConsent reads the
 * consent code that MainActivity stores in the shared preferences file.
 */
package leo.daily.horoscopes.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.PrefMgr;

public class WallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        Typeface myFont = Typeface.createFromAsset(this.getAssets(), "zrussian.ttf");
        ((TextView) findViewById(R.id.main_title)).setTypeface(myFont);

        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the store link string is shared here; no text from the screen is sent.
                String sendBody = getResources().getString(R.string.http_market_link);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendBody);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        findViewById(R.id.wall_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                // Catching Exception covers I/O errors when reading the resource as well as
                // runtime errors raised by the system. The user sees a toast, and finish still
                // runs afterwards, so the screen closes either way.
                try {
                    wallpaperManager.setResource(R.raw.wallpaper1);

                } catch (Exception e) {
                    Toast.makeText(WallActivity.this, getResources().getString(R.string.error_happens), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                finish();
            }
        });

        findViewById(R.id.wall_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    // The tile ids don't follow the resource names: wall_2 maps to R.raw.wallpaper
                    // and wall_1 to R.raw.wallpaper1.
                    wallpaperManager.setResource(R.raw.wallpaper);

                } catch (Exception e) {
                    Toast.makeText(WallActivity.this, getResources().getString(R.string.error_happens), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                finish();
            }
        });

        findViewById(R.id.wall_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    // wall_0 uses the R.raw.yearly image, with the same error handling and closing
                    // behavior as the other tiles.
                    wallpaperManager.setResource(R.raw.yearly);

                } catch (Exception e) {
                    Toast.makeText(WallActivity.this, getResources().getString(R.string.error_happens), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                finish();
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
    /**
     * Same lookup as in the zodiac screen: it returns the stored code, or 0 when no choice has
     * been saved.
     */
    public int getConsent() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Horoscope_preference", Context.MODE_PRIVATE);
        PrefMgr prefMgr = new PrefMgr(prefs);
        return prefMgr.getInt("consent", 0);
    }
}
