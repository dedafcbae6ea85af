/*
 * Callback interface with no arguments, invoked when an action is performed.
 */
package app.callback2;

public interface ActionCallback {
    void onAction();
}
