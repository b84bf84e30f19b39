package com.cymevo.m.cthttp.response;

/**
 * The outcome of one request: status code (0 success, negative error), the exception if any,
 * the parsed data and the raw answer.
 */
public class SyncResponse<ResponseData> {
    /**
     * All fields are final, so a SyncResponse never changes after it is built.
     */
    private final int statusCode;
    private final Exception exception;
    private final ResponseData responseData;
    private final BaseResponse baseResponse;

    /**
     * No argument is checked here; any of the objects may be null.
     */
    public SyncResponse(int statusCode, Exception exception, ResponseData responseData, BaseResponse baseResponse) {
        this.statusCode = statusCode;
        this.exception = exception;
        this.responseData = responseData;
        this.baseResponse = baseResponse;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Exception getException() {
        return exception;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public BaseResponse getBaseResponse() {
        return baseResponse;
    }
}
