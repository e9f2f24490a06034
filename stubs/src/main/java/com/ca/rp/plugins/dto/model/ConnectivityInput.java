// Stand-in for the calling server's DTO library (not served by any registry here): only the
// members this plug-in calls, plus what Jackson needs to read it from JSON.
package com.ca.rp.plugins.dto.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectivityInput {
    @JsonProperty("endPointProperties")
    private Map<String, String> endPointProperties;

    public Map<String, String> getEndPointProperties() {
        return endPointProperties;
    }
}
