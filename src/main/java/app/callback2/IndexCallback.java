/*
 * Callback interface that receives a single int index when it is invoked.
 */
package app.callback2;

public interface IndexCallback {
    void onIndex(int i);
}
