/*
 * Callback that receives an error with its position and Throwable.
 */
package app.gesture;

public interface ErrorListener {
    void onError(int position, Throwable throwable);
}
