/*
 * Checks that the running application object is the app's App class, and that MainActivity, once
 * taken through create, start and resume by setup(), shows its main_title view holding the
 * app_name string.
 */
package leo.daily.horoscopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import leo.daily.horoscopes.activity.MainActivity;

public class StartTest extends AppTest {

    @Test
    public void appStartsAndMainScreenShowsItsTitle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.main_title);
        assertTrue(title.isShown());
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
    }
}
