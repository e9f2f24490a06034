// Stand-in for the calling server's DTO library (not served by any registry here): only the
// members this plug-in calls, plus what Jackson needs to write it as JSON.
package com.ca.rp.plugins.dto.error;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PluginErrorDto {
    @JsonProperty("errorCode")
    private final ErrorCode errorCode;

    @JsonProperty("message")
    private final String message;

    public PluginErrorDto(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
