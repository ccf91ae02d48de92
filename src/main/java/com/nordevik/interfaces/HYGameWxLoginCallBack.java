/*
 * Marker interface with no methods, so implementing it requires nothing of a class.
 */
package com.nordevik.interfaces;

public interface HYGameWxLoginCallBack {
}
