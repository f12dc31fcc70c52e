package leo.daily.horoscopes.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import leo.daily.horoscopes.R;

/**
 * The emoji that the reply box offers, and their pictures in shown texts.
 */
public class EmojiParser {

    public static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE22", "\u2764", "\u2B50"};
    /**
     * ICONS[i] is the picture for EMOJI[i], so both arrays must keep the same length and order.
     */
    public static final int[] ICONS = {R.drawable.emoji_smile, R.drawable.emoji_sad, R.drawable.emoji_heart, R.drawable.emoji_star};

    /**
     * Puts each emoji's picture, at the text's size, in place of the emoji in the view's text.
     */
    public static void processView(TextView view) {
        // Copies the text with its existing spans; the view changes only at setText.
        Spannable text = new SpannableString(view.getText());
        String plain = text.toString();
        int size = (int) view.getTextSize();
        for (int i = 0; i < EMOJI.length; i++) {
            // The search resumes after the whole match, so a multi-char emoji is never matched
            // again inside itself.
            for (int at = plain.indexOf(EMOJI[i]); at >= 0; at = plain.indexOf(EMOJI[i], at + EMOJI[i].length())) {
                // A fresh drawable for each match, since each span carries its own bounds.
                Drawable icon = ContextCompat.getDrawable(view.getContext(), ICONS[i]);
                icon.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(icon), at, at + EMOJI[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(text);
    }
}
