// Stand-in for the calling server's DTO library (not served by any registry here): only the
// members this plug-in calls, plus what Jackson needs to write it as JSON.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConnectivityResult {
    @JsonProperty("success")
    private final boolean success;

    @JsonProperty("message")
    private final String message;

    public ConnectivityResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ConnectivityResult{" +
                "success=" + success +
                ", message='" + message + '\'' +
                '}';
    }
}
