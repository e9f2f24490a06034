package com.ca.cdd.plugins.team_city.models;

import java.util.Map;

/**
 * Connection and task data of one call from CDD. The task fields stay null for a connectivity test.
 */
public class RequestData {
    private final String url;
    private final String username;
    private final String password;
    private final boolean allowAnySsl;
    private String buildTypeId;
    private Map<String, String> buildParameters;
    private String branchName;
    private String comments;
    /**
     * The context CDD sent back; RunBuildTask writes into it and returns it.
     */
    private Map<String, String> previousExecutionContext;

    public RequestData(String url, String username, String password, boolean allowAnySsl) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.allowAnySsl = allowAnySsl;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAllowAnySsl() {
        return allowAnySsl;
    }

    public String getBuildTypeId() {
        return buildTypeId;
    }

    public void setBuildTypeId(String buildTypeId) {
        this.buildTypeId = buildTypeId;
    }

    public Map<String, String> getBuildParameters() {
        return buildParameters;
    }

    public void setBuildParameters(Map<String, String> buildParameters) {
        this.buildParameters = buildParameters;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Map<String, String> getPreviousExecutionContext() {
        return previousExecutionContext;
    }

    public void setPreviousExecutionContext(Map<String, String> previousExecutionContext) {
        this.previousExecutionContext = previousExecutionContext;
    }
}
