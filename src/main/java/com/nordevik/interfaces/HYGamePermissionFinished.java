/*
 * Callback with one no-argument method that signals permission handling has finished.
 */
package com.nordevik.interfaces;

public interface HYGamePermissionFinished {
    void onPermissionFinished();
}
