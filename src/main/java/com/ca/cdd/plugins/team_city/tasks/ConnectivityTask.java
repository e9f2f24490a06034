/*
 * Checks whether the server answers a ping request built from the request data. connect gets the
 * ping URL from TeamCityUtils and lets RequestSupportUtils run it with a handler that turns the
 * HTTP status code into a success flag and message. It then wraps that pair in a
 * ConnectivityResult. The handler reads only the status line, never the response body.
 */
package com.ca.cdd.plugins.team_city.tasks;

import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.ca.cdd.plugins.team_city.utils.RequestSupportUtils;
import com.ca.cdd.plugins.team_city.utils.TeamCityUtils;
import com.ca.rp.plugins.dto.model.ConnectivityResult;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ResponseHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityTask {
    private static final Logger logger = LoggerFactory.getLogger(RunBuildTask.class);

    public ConnectivityResult connect(RequestData data) throws RequestExecutionException, IllegalInputPropertiesException {
        String requestUrl = TeamCityUtils.getTeamcityPingUrl(data);

        TeamCityResponse response = RequestSupportUtils.executeConnectivityRequest
                (requestUrl, getConnectivityResponseHandler(), data);
        logger.info("Connectivity response is: " + response);
        return new ConnectivityResult(response.isSuccess(), response.getMsg());
    }

    /**
     * 200 gives success with "Ok", and 401 and 404 each get a fixed message. Any other code fails
     * with the code appended, so a 500 gives "Failed to connect to server status code = 500".
     */
    private static ResponseHandler<TeamCityResponse> getConnectivityResponseHandler() {
        return response -> {
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                return new TeamCityResponse(true, "Ok");
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                return new TeamCityResponse(false, "incorrect username or password");
            } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
                return new TeamCityResponse(false, "invalid server name");
            } else {
                return new TeamCityResponse(false, "Failed to connect to server status code = " + statusCode);
            }
        };
    }

    /**
     * Success flag and message carried from the handler back to connect; nothing changes them
     * after construction.
     */
    private static class TeamCityResponse {
        private boolean success;
        private String msg;

        public TeamCityResponse(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }
}
