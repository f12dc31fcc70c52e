/*
 * Inflates the rate prompt and records each time it is shown. A button tap either switches the
 * prompt off for good or just closes it, and every tap removes the fragment from its parent
 * manager.
 */
package leo.daily.horoscopes.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import leo.daily.horoscopes.R;
import leo.daily.horoscopes.utils.RatePreferences;

/**
 * The rate prompt on the main screen. Showing it records the time; rating or "never" turns it
 * off for good, "later" only closes it.
 */
public class RateFragmentStart extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate, container, false);
        // Runs on every view creation, so recreating the fragment moves the stored show time
        // forward again.
        RatePreferences.showed(requireContext());
        view.findViewById(R.id.rateBtn).setOnClickListener(this);
        view.findViewById(R.id.laterBtn).setOnClickListener(this);
        view.findViewById(R.id.neverBtn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both "rate" and "never" set the off flag; only "later" leaves it unset.
        if (v.getId() != R.id.laterBtn) {
            RatePreferences.setDialogOff(requireContext());
        }
        if (v.getId() == R.id.rateBtn) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.http_market_link))));
        }
        // Runs for all three buttons, after any store link has been opened.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
