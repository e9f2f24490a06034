// Stand-in for the calling server's DTO library (not served by any registry here): only the
// members this plug-in calls, plus what Jackson needs to write it as JSON.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

public class ExternalTaskResult {
    private static final String STATUS_RUNNING = "running";
    private static final String STATUS_FINISHED = "finished";
    private static final String STATUS_FAILED = "failed";
    private static final float PROGRESS_DONE = 100;

    @JsonProperty("status")
    private final String status;

    @JsonProperty("summary")
    private final String summary;

    @JsonProperty("detailedInfo")
    private final String detailedInfo;

    @JsonProperty("progress")
    private final float progress;

    @JsonProperty("executionContext")
    private final Map<String, String> executionContext;

    @JsonProperty("outputParameters")
    private final Map<String, String> outputParameters = new HashMap<>();

    private ExternalTaskResult(String status, String summary, String detailedInfo, float progress,
                               Map<String, String> executionContext) {
        this.status = status;
        this.summary = summary;
        this.detailedInfo = detailedInfo;
        this.progress = progress;
        this.executionContext = executionContext;
    }

    public static ExternalTaskResult createResponseForRunning(String summary, String detailedInfo, float progress,
                                                              Map<String, String> executionContext) {
        return new ExternalTaskResult(STATUS_RUNNING, summary, detailedInfo, progress, executionContext);
    }

    public static ExternalTaskResult createResponseForFinished(String summary, String detailedInfo) {
        return new ExternalTaskResult(STATUS_FINISHED, summary, detailedInfo, PROGRESS_DONE, null);
    }

    public static ExternalTaskResult createResponseForFailure(String summary, String detailedInfo,
                                                              Map<String, String> executionContext) {
        return new ExternalTaskResult(STATUS_FAILED, summary, detailedInfo, PROGRESS_DONE, executionContext);
    }

    public void setOutputParameter(String name, String value) {
        outputParameters.put(name, value);
    }
}
