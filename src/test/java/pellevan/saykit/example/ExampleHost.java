package pellevan.saykit.example;

import android.app.Activity;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import pellevan.saykit.SayKitStart;
import pellevan.saykit.core.AppContainer;
import pellevan.saykit.core.DebugLogger;

/**
 * The example: does the host app's part, with Robolectric as the host. A game's Activity calls the
 * start once, then makes the program's public calls; this prints what the program does. It asserts
 * nothing and is no test. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's Activity. */
    public static class GameActivity extends Activity {
        AppContainer container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = SayKitStart.start(this);
        }
    }

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AppContainer container = game.container;
        ((DebugLogger) container.getLogger()).enabled = true;
        print("started: container for " + container.getAppInfo().getPackageName());
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
