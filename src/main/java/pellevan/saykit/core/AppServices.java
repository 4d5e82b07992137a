/*
 * Gives access to destinations, navigator, screens, analytics and a visibility holder.
 */
package pellevan.saykit.core;

public interface AppServices {
   Destinations getDestinations();

   NavigatorSource getNavigator();

   Screens getScreens();

   Analytics getAnalytics();

   VisibilityHolder getVisibility();
}
