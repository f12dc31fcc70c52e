/*
 * Common activity base. On create it keeps the App instance, and it calls the initialize hook
 * right after every setContentView. On each resume it shows a long toast when the network check
 * through HttpRequestHelper fails.
 */
package leo.daily.horoscopes.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.http.HttpRequestHelper;

public class BaseActivity extends AppCompatActivity implements Const {


    protected App mApplicationContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mApplicationContext = (App)this.getApplicationContext();

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Because this runs after the layout is inflated, subclasses can look up views by id
		// inside initialize.
		initialize();

	}

	public void initialize()  {}

	@Override
	protected void onResume() {

		super.onResume();

		if(!HttpRequestHelper.getInstance().checkNetworkAvailable(this)) {
			Toast.makeText(this, "Make sure network status", Toast.LENGTH_LONG).show();
		}
	}
}
