/*
 * Callback for a changed value given as a float percentage.
 */
package listeners;

public interface ValueListener {
    void onValueChanged(float percentage);
}
