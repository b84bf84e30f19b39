package com.cymevo.m.cthttp.listener;

import com.cymevo.m.cthttp.response.BaseResponse;

/**
 * Turns a response body into the caller's data and carries the caller's {@link Listener}.
 */
public abstract class BaseListener<T> {

    /**
     * BaseRequest posts both calls to the main thread.
     */
    public interface Listener<T> {
        void onSuccess(T data, BaseResponse response);

        void onError(int errorCode, Exception e, BaseResponse response);
    }

    private final Listener<T> listener;

    /**
     * listener may be null; BaseRequest then drops the answer.
     */
    public BaseListener(Listener<T> listener) {
        this.listener = listener;
    }

    public Listener<T> getListener() {
        return listener;
    }

    /** Parses the body of a 200 answer; a thrown exception makes the request fail with -1004. */
    public abstract T parseContent(String content) throws Exception;
}
