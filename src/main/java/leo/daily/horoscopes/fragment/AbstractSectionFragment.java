/*
 * Base fragment for a horoscope section screen that has comments, a reply box and two banner ads.
 * In onViewCreated it reads the sign from an integer resource and the section from the arguments,
 * then passes both, with the subclass's block number, to the comments list and the reply box. A
 * reply tap in the list puts the reply box into reply mode, and a scroll listener shows the reply
 * box once the comments come on screen. The same ad request, non-personalized when stored consent
 * is 1, loads into both ad views. Subclasses must inflate a layout holding every id looked up here
 * and call super.onViewCreated before using signNum, sectionType or contentTV.
 */
package leo.daily.horoscopes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.model.CommentTo;
import leo.daily.horoscopes.utils.PrefMgr;
import leo.daily.horoscopes.view.CommentsView;
import leo.daily.horoscopes.view.CommentsViewAdapter;
import leo.daily.horoscopes.view.ReplyView;

public abstract class AbstractSectionFragment extends Fragment {


    /**
     * Zodiac index from R.integer.sign_id, expected in 0..11 because getSignRusName throws for any
     * other value.
     */
    protected int signNum;
    /**
     * Section index from the "section" argument; each subclass gives it its own meaning, such as
     * the period in the daily screen or the text topic in the yearly one.
     */
    protected int sectionType;

    /**
     * Built once per view creation and shared by both ad views.
     */
    private AdRequest adRequest;
    /**
     * Null until onViewCreated runs, which is why getTextContent checks it.
     */
    protected TextView contentTV;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signNum = getResources().getInteger(R.integer.sign_id);
        // Arguments must be set before the view is created, since getArguments() is dereferenced
        // here; a missing "section" key gives section 0.
        sectionType = getArguments().getInt("section", 0);

        contentTV = view.findViewById(R.id.content);
        final ReplyView replyView = view.findViewById(R.id.constraintLayout3);
        final CommentsView commentsView = view.findViewById(R.id.commentsPart);
        // The comments view also gets the scroll view, the same one the scroll listener below
        // watches.
        commentsView.init(getBlockNumber(), signNum, sectionType,view.findViewById(R.id.scrollView));

        replyView.init(signNum, getBlockNumber(), sectionType);

        // When the user replies to a comment, the reply box is retargeted to that comment's poster
        // name and id.
        commentsView.setOnReplyCallback(new CommentsViewAdapter.OnReplyCallback() {
            @Override
            public void onAction(CommentTo c) {

                replyView.setReplyMode(c.getPostedName(),c.getCommentId());

            }
        });

        // Registered on the view tree observer, so it runs on every scroll change of the page.
        final ScrollView sc = view.findViewById(R.id.scrollView);
        sc.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        int location[] = new int[2];

                        //Get commentsView location
                        commentsView.getLocationOnScreen(location);

                        //Create a Rect object out of the scroll view's dimensions
                        Rect rect = new Rect();
                        sc.getHitRect(rect);

                        // Remaining scroll distance is the last child's bottom minus the bottom of
                        // the viewport (height + scrollY). For example, bottom 2000, height 800
                        // and scrollY 1200 give offset 0, meaning the end is reached.
                        int bottom = sc.getChildAt(sc.getChildCount() - 1).getBottom();
                        int offset = bottom - (sc.getHeight() + sc.getScrollY());


                        //comments are on screen or the end is reached: show the reply box
                        if (location[1] < rect.bottom || offset == 0) {
                            // The listener only ever shows the box; nothing in it hides the box
                            // again when the comments scroll away.
                            replyView.setVisibility(View.VISIBLE);

                        }
                    }
                }
                );


        // A consent of 1 adds the AdMob network extra "npa" = "1", which asks for non-personalized
        // ads. Any other value, including the default 0, gives a plain request. Note that
        // getConsent also returns 1 when there is no context.
        if(getConsent() == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }else{
            adRequest = new AdRequest.Builder().build();
        }
        AdView ad1 = view.findViewById(R.id.adView1);
        ad1.loadAd(adRequest);

        AdView ad2 = view.findViewById(R.id.adView2);
        ad2.loadAd(adRequest);

    }

    /**
     * Returns the text shown in the content view, or "" before the view exists.
     */
    public String getTextContent(){
        if(contentTV != null) {
           return  contentTV.getText().toString();
        }
        return "";
    }

    protected String getSignRusName() {
        return getSignRusName(signNum);
    }

    /**
     * Maps 0..11 to display names in zodiac order starting at Aries, so 4 gives LEO. Any other
     * number throws IllegalArgumentException.
     */
    public static String getSignRusName(int number) {
        switch (number) {
            case 0:
                return Const.Horoscope.ARIES.getDisplayName();
            case 1:
                return Const.Horoscope.TAURUS.getDisplayName();
            case 2:
                return Const.Horoscope.GEMINI.getDisplayName();
            case 3:
                return Const.Horoscope.CANCER.getDisplayName();
            case 4:
                return Const.Horoscope.LEO.getDisplayName();
            case 5:
                return Const.Horoscope.VIRGO.getDisplayName();
            case 6:
                return Const.Horoscope.LIBRA.getDisplayName();
            case 7:
                return Const.Horoscope.SCORPIO.getDisplayName();
            case 8:
                return Const.Horoscope.SAGITTARIUS.getDisplayName();
            case 9:
                return Const.Horoscope.CAPRICORN.getDisplayName();
            case 10:
                return Const.Horoscope.AQUARIUS.getDisplayName();
            case 11:
                return Const.Horoscope.PISCES.getDisplayName();
            default:
                throw new IllegalArgumentException();
        }

    }


    /**
     * Reads the int "consent" from the "Horoscope_preference" file through PrefMgr, defaulting to
     * 0 when unset. With no attached context it returns 1.
     */
    public int getConsent(){
        if(getContext() != null) {
            SharedPreferences sp = getContext().getSharedPreferences("Horoscope_preference",
                    Context.MODE_PRIVATE);
            PrefMgr mgr = new PrefMgr(sp);
            return mgr.getInt("consent", 0);
        }
        return 1;
    }


    /**
     * Constant block id sent to the comments view, the reply box and, in subclasses, to API calls.
     * It is package-private, so subclasses must live in this package.
     */
    abstract int getBlockNumber();

}
