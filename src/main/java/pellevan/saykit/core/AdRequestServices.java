/*
 * Supplies ad settings, ad storage, plain and secure request clients and JSON codecs, on top of
 * the service-locator provider.
 */
package pellevan.saykit.core;

public interface AdRequestServices extends ServiceLocatorProvider {
    AdSettings getAdSettings();

    RequestClient getRequestClient();

    JsonCodec createGson();

    AdStorage getAdStorage();

    RequestClient getSecureRequestClient();

    JsonCodec getJsonCodec();
}
