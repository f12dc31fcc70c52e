/*
 * Starts one activity of the app under Robolectric, picked by the screen system property with
 * MainActivity as default, then prints every non-empty visible text in its window and saves a PNG
 * of that window under target. The text walk goes depth first from the decor view, so texts come
 * out in child order of the view tree, and the screenshot is drawn from the same root after
 * printing.
 */
package leo.daily.horoscopes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts one screen as Android would, with the content server stand-in, prints its texts and
 * writes target/screen-NAME.png:  mvn test -Dtest=StartExample -Dscreen=MainActivity
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("screen", "MainActivity");
        // The name is joined to the activity package, so -Dscreen takes a simple class name such
        // as MainActivity; a name with no such class throws ClassNotFoundException and fails the
        // test.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName("leo.daily.horoscopes.activity." + name);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        waitFor(() -> false);
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, so the window must have been laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen-" + name + ".png");
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so returning here skips the whole subtree of a
        // hidden group, texts included.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
