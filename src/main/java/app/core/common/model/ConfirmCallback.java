/*
 * Has a single method, so a lambda can be passed as the callback.
 */
package app.core.common.model;

/**
 * Called when the user confirms a ConfirmDialog.
 */
public interface ConfirmCallback {
    void onConfirm();
}
