package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.webkit.WebView;

import leo.daily.horoscopes.R;

/**
 * Plays the clip that the "clip" extra picks from R.array.clips, the first one without it.
 */
public class YouTubeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String[] clips = getResources().getStringArray(R.array.clips);
        // The caller must pass an index within R.array.clips; for example, 2 loads the third
        // entry.
        webView.loadUrl(clips[getIntent().getIntExtra("clip", 0)]);
    }
}
