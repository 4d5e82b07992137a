package pellevan.saykit.core;

/**
 * OptionalFeature implementation that adds no behaviour of its own.
 */
public final class NoOpImplementation implements OptionalFeature {}
