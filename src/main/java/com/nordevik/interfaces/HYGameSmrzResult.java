package com.nordevik.interfaces;

/**
 * The result of the real-name check: success, and the server's reply (null when it could not be reached).
 */
public interface HYGameSmrzResult {
    /**
     * res is the raw reply; success only when it parses as JSON without an "error" key.
     */
    void onSmrzResult(boolean success, String res);
}
