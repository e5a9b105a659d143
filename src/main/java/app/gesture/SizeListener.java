package app.gesture;

/**
 * Set on GestureDispatcher, which calls no member of it.
 */
public interface SizeListener {
}
