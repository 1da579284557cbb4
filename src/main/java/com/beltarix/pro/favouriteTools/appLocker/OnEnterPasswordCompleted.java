/*
 * Callback run when a drawn pattern matches the stored one.
 */
package com.beltarix.pro.favouriteTools.appLocker;

public interface OnEnterPasswordCompleted {
    void onCompleted();
}
