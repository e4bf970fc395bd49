/*
 * Result-or-error callback; ServerClient.runAsync calls exactly one of the two, on the main
 * thread.
 */
package com.melvolor.vmsReview.communication;

public interface ServiceResponse<T> {
    void OnResult(T result);

    void OnError(Exception e);
}
