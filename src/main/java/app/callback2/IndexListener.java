/*
 * Listener interface that is notified with the new int index after a change.
 */
package app.callback2;

public interface IndexListener {
    void onIndexChanged(int i);
}
