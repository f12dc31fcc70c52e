/*
 * Yearly horoscope screen: the base class wires comments, the reply box and ads, then the content
 * text is taken from a string resource chosen by sectionType. The topics are general, love, work,
 * money and health for 0..4. A video button starts YouTubeActivity with a "clip" extra.
 */
package leo.daily.horoscopes.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.YouTubeActivity;

public class NewHoroscopeYearlyFragment extends AbstractSectionFragment  implements Const {

    public NewHoroscopeYearlyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.new_fragment_yearly_horoscope, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getContentId throws for a section outside 0..4, so such an argument fails view creation.
        contentTV.setText(getContentId(sectionType));

        view.findViewById(R.id.yearly_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent video = new Intent(getActivity(), YouTubeActivity.class);
                video.putExtra("clip",2);
                startActivity(video);
            }
        });

    }

    /**
     * Returns a string resource id rather than text; setText resolves it.
     */
    private int getContentId(int detail_section_number){
        switch (detail_section_number) {
            case 0:
                return R.string.yearly_general_content;
            case 1:
                return R.string.yearly_love_content;
            case 2:
                return R.string.yearly_work_content;
            case 3:
                return R.string.yearly_money_content;
            case 4:
                return R.string.yearly_health_content;
        }

        throw new IllegalArgumentException();
    }

    @Override
    int getBlockNumber() {
        // Block 2 is passed to the base class's comments view and reply box for this screen.
        return 2;
    }

}
