/*
 * Gives screens analytics tracking and the router from one context.
 */
package pellevan.saykit.core;

public interface ScreenContext {
    Analytics getAnalytics();

    Router getRouter();
}
