package network;

/**
 * Outcome of one server request (NetworkRequest), delivered on the main thread: onStart when it is
 * sent, then onSuccess with the reply body (a String) or onFailure, then onFinish.
 */
public interface ApiCallback {
    default void onStart() {
    }

    void onSuccess(Object result);

    default void onFailure() {
    }

    default void onFinish() {
    }
}
