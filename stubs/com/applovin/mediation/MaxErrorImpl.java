// Stand-in for the AppLovin MAX SDK (com.applovin): an error the stand-ins report.
package com.applovin.mediation;

public class MaxErrorImpl implements MaxError {
    private final int code;
    private final String message;
    private final long requestLatencyMillis;

    public MaxErrorImpl(int code, String message, long requestLatencyMillis) {
        this.code = code;
        this.message = message;
        this.requestLatencyMillis = requestLatencyMillis;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getRequestLatencyMillis() {
        return requestLatencyMillis;
    }
}
