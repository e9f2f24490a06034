/*
 * Request verbs that RunBuildTask passes to RequestSupportUtils.executeRunRequest.
 */
package com.ca.cdd.plugins.team_city.http;

public enum HttpMethod {
    GET,
    POST;
}
