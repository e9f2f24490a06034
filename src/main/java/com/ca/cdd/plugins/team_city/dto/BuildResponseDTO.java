/*
 * Holds one build as Jackson reads it from a JSON build response, skipping any JSON properties not
 * mapped here. The tasks read state and status to tell whether a build is still going, href to
 * poll it again, and id, statusText, webUrl and number to build messages and outputs.
 */
package com.ca.cdd.plugins.team_city.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents DTO for builds artifacts.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildResponseDTO {

    /**
     * A primitive int, so a response without an id leaves it at 0 rather than null.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("statusText")
    private String statusText;

    @JsonProperty("state")
    private String state;

    @JsonProperty("status")
    private String status;

    @JsonProperty("href")
    private String href;

    @JsonProperty("webUrl")
    private String webUrl;

    @JsonProperty("number")
    private String number;


    public int getId() {
        return id;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getHref() {
        return href;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "BuildResponseDTO{" +
                "id=" + id +
                ", statusText='" + statusText + '\'' +
                ", state='" + state + '\'' +
                ", status='" + status + '\'' +
                ", href='" + href + '\'' +
                ", webUrl='" + webUrl + '\'' +
                '}';
    }
}
