/*
 * Callbacks for the stages of an HTTP request, each call identified by the request's tag string.
 */
package com.drarovik.timekeeper.Interfaces;

public interface HttpRequestListener {
    void onStart(String requestTag);
    void onSuccess(String requestTag,String serverResponse);
    void onFailure(String requestTag,String serverResponse);
    void onFinish(String requestTag);
}
