package pellevan.saykit.core

/** What a server call reaches through: the container's httpClient() and compressor(). */
class ServiceProvider(val provider: AppContainer)
