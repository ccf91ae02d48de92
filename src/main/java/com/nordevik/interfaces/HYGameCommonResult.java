/*
 * Callback with two outcomes, each carrying one string of information.
 */
package com.nordevik.interfaces;

public interface HYGameCommonResult {
    void onSuccess(String info);

    void onFailed(String info);
}
