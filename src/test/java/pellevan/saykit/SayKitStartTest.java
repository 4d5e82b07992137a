/*
 * Checks that SayKitStart.start builds an AppContainer bound to the activity's Application and
 * publishes both the container and the Application through ServiceLocator.
 */
package pellevan.saykit;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import pellevan.saykit.core.AppContainer;
import pellevan.saykit.core.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class SayKitStartTest {
    @Test
    public void startCreatesOneContainerForTheApplicationAndSetsServiceLocatorGoing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContainer container = SayKitStart.start(activity);

        assertSame(activity.getApplication(), container.application);
        assertSame(container, ServiceLocator.appContainer.getValue());
        assertSame(activity.getApplication(), ServiceLocator.application.getValue());
        // A second, separate activity shares the same Application, so start returns the existing
        // container.
        assertSame(container, SayKitStart.start(Robolectric.buildActivity(Activity.class).setup().get()));
    }
}
