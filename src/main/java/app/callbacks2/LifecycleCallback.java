/*
 * Two-method callback interface for stop and start notifications.
 */
package app.callbacks2;

public interface LifecycleCallback {
    void onStop();
    void onStart();
}
