/*
 * Single-method callback that signals an action with no arguments.
 */
package ekyc.ui;

public interface OnActionListener {
    void onAction();
}
