package pellevan.saykit.core;

/**
 * Plain holder for front and back entries and their indices.
 */
public final class DoubleBuffer {

    public BufferEntry front;

    public BufferEntry back;

    public int frontIndex;

    public int backIndex;

    public final BufferState state = new BufferState();
}
