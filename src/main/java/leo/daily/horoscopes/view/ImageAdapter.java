/*
 * Backs the reply box's emoji grid with EmojiParser's parallel EMOJI and ICONS arrays. Each cell
 * shows the icon at its index, and a tap passes the matching emoji string to the callback, if one
 * has been set.
 */
package leo.daily.horoscopes.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import leo.daily.horoscopes.utils.EmojiParser;

/**
 * The emoji grid of the reply box; a tap hands that emoji to the callback.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private OnEmojiClickCallback callback;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setOnEmojiClickCallback(OnEmojiClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return EmojiParser.EMOJI.length;
    }

    @Override
    public Object getItem(int position) {
        return EmojiParser.EMOJI[position];
    }

    /**
     * The position doubles as the id, because the emoji list is fixed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only has its icon and listener replaced.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setImageResource(EmojiParser.ICONS[position]);
        // The listener is set again on every bind, so a recycled cell reports its new position
        // rather than the old one.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a callback is set are ignored.
                if (callback != null) {
                    callback.onAction(EmojiParser.EMOJI[position]);
                }
            }
        });
        return imageView;
    }

    public interface OnEmojiClickCallback {
        void onAction(String uni);
    }
}
