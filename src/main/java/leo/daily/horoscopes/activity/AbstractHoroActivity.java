/*
 * Base for screens tied to one sign, read from the sign_id integer resource. onStart writes that
 * sign's Russian name, from AbstractSectionFragment, into the header label each time the activity
 * becomes visible. The back button finishes the screen and the share button sends the market link
 * as plain text. Subclasses must supply getBlockNumber.
 */
package leo.daily.horoscopes.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.fragment.AbstractSectionFragment;

public abstract class AbstractHoroActivity extends BaseActivity{


    @Override
    protected void onStart() {
        super.onStart();
        int horoSign = getResources().getInteger(R.integer.sign_id);
        TextView tv = findViewById(R.id.tv_horotype_sign);
        // The layout must be set before onStart; if it has no tv_horotype_sign view, tv is null
        // and setText throws.
        tv.setText(AbstractSectionFragment.getSignRusName(horoSign));
    }

    protected int getHoroSign(){
       return getResources().getInteger(R.integer.sign_id);
    }


    public void onBackBtnClick(View v){
        finish();
    }

    public void onShareBtnClick(View v){
        String linkToShare = getResources().getString(R.string.http_market_link);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,linkToShare);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    protected abstract int getBlockNumber();
}
