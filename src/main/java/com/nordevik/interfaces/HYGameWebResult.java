package com.nordevik.interfaces;

/**
 * Gets the reply body of a web call, or null when the request failed.
 */
public interface HYGameWebResult {
    /**
     * Called on the request's own worker thread, never on the UI thread.
     */
    void result(String res);
}
