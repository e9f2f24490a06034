/*
 * Starts a build and then follows it over repeated calls, keeping state between calls in the
 * previous execution context map. When that context holds no build URL, the task fetches project
 * info to check the requested parameters and then POSTs to start the build. When it does hold one,
 * the task GETs that URL. A queued or running response becomes a running result with progress and
 * the updated context. Any other state becomes a finished or failed result carrying the build
 * number.
 */
package com.ca.cdd.plugins.team_city.tasks;

import com.ca.cdd.plugins.team_city.constants.ManifestConstants;
import com.ca.cdd.plugins.team_city.constants.MessageConstants;
import com.ca.cdd.plugins.team_city.dto.BuildResponseDTO;
import com.ca.cdd.plugins.team_city.dto.ProjectResponseDTO;
import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.http.HttpMethod;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.ca.cdd.plugins.team_city.utils.RequestSupportUtils;
import com.ca.cdd.plugins.team_city.utils.TeamCityUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunBuildTask {

    private static final Logger logger = LoggerFactory.getLogger(RunBuildTask.class);

    public ExternalTaskResult execute(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {

        logger.info("start to run build url ='{}' buildTypeId = '{}'", data.getUrl(), data.getBuildTypeId());

        // The build URL is put into the context only after a queued or running response, so its
        // presence means an earlier call already started the build.
        String buildUrl = data.getPreviousExecutionContext().get(ManifestConstants.EXECUTION_CONTEXT_BUILD_URL);

        if (buildUrl == null) {
            logger.debug("Context is empty try to run build");
            // Checking comes first so that, if it throws, no start request is sent.
            requestBuildInfoAndValidateParameters(data);
            return executeBuildStart(data);
        } else {
            logger.debug("Build is running check build status buildTypeId = '{}'", data.getBuildTypeId());
            return executeBuildContinue(data);
        }
    }

    private void requestBuildInfoAndValidateParameters(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {
        logger.debug("start to get project info and validate parameters  url = '{}', buildTypeId = '{}'", data.getUrl(),
                data.getBuildTypeId());

        String requestUrl = TeamCityUtils.getProjectInfoUrl(data);
        ProjectResponseDTO response = RequestSupportUtils.executeRunRequest(requestUrl, ProjectResponseDTO.class, data, HttpMethod.GET);
        TeamCityUtils.validateBuildParameters(data.getBuildParameters(), response);
    }


    private ExternalTaskResult executeBuildStart(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {

        String requestUrl = TeamCityUtils.getRunBuildUrl(data);
        BuildResponseDTO response = RequestSupportUtils.executeRunRequest(requestUrl, BuildResponseDTO.class, data, HttpMethod.POST);
        return getResponseFromBuildDTO(response, data);
    }

    private ExternalTaskResult executeBuildContinue(RequestData data) throws RequestExecutionException {
        String requestUrl = data.getPreviousExecutionContext().get(ManifestConstants.EXECUTION_CONTEXT_BUILD_URL);
        BuildResponseDTO response = RequestSupportUtils.executeRunRequest(requestUrl, BuildResponseDTO.class, data, HttpMethod.GET);
        return getResponseFromBuildDTO(response, data);
    }

    private ExternalTaskResult getResponseFromBuildDTO(BuildResponseDTO response, RequestData data) {
        // Queued and running both count as unfinished; every other state is treated as finished,
        // and its status then decides between success and failure.
        if (response.getState().equals(MessageConstants.STATE_RUNNING)
                || response.getState().equals(MessageConstants.STATE_QUEUED)) {
            Map<String, String> executionContext = processAndReturnExecutionContext(data, response);
            float progress = getBuildProgress(executionContext);
            return TeamCityUtils.getRunningResult(MessageConstants.STATUS_RUNNING, MessageConstants.DETAILED_RUNNING, progress,
                    executionContext);
        }
        ExternalTaskResult result = getResponseFromFinishedBuildDTO(response);
        // Only finished builds get the build number output; unfinished ones return the context
        // instead.
        result.setOutputParameter("build_number", response.getNumber());
        return result;
    }

    private ExternalTaskResult getResponseFromFinishedBuildDTO(BuildResponseDTO response) {
        // Only the failure status gives a failed result; any other status is reported as finished,
        // using the server's status text.
        if (response.getStatus().equals(MessageConstants.BUILD_STATUS_FAILURE)) {
            return TeamCityUtils.getFailedResult(MessageConstants.STATUS_FAILED, getDetailedMessage(response));
        }
        return TeamCityUtils.getFinishedResult(response.getStatusText(), getDetailedMessage(response));
    }

    private String getDetailedMessage(BuildResponseDTO responseDTO) {
        return String.format(MessageConstants.FINISHED_BUILD,
                responseDTO.getId(), responseDTO.getStatus().toLowerCase(), responseDTO.getStatusText(),
                responseDTO.getWebUrl());
    }

    private Map<String, String> processAndReturnExecutionContext(RequestData data, BuildResponseDTO response) {
        // The previous context map is changed in place and returned, so the same map carries the
        // id, URL and counter into the next call.
        Map<String, String> executionContext = data.getPreviousExecutionContext();
        executionContext.put(ManifestConstants.EXECUTION_CONTEXT_BUILD_NUMBER, String.valueOf(response.getId()));
        populateBuildUrlIntoExecutionContext(executionContext, response);
        incrementRequestCounterInExecutionContext(executionContext);

        return executionContext;
    }

    private void populateBuildUrlIntoExecutionContext(Map<String, String> executionContext, BuildResponseDTO response) {
        String href = response.getHref();
        // Without an href, any URL stored on an earlier call stays; on a first call nothing is
        // stored, so the next call starts a build again.
        if (href != null) {
            logger.debug(MessageConstants.HREF_NOT_NULL);
            executionContext.put(ManifestConstants.EXECUTION_CONTEXT_BUILD_URL, href);
        } else {
            logger.debug(MessageConstants.HREF_IS_NULL);
        }
    }

    private float getBuildProgress(Map<String, String> executionContext) {
        // The counter is read after it has been incremented, so the first running response already
        // reads 1.
        String progressString = executionContext.getOrDefault(ManifestConstants.EXECUTION_CONTEXT_REQUEST_COUNTER, "0");
        int requestCounterInt = Integer.parseInt(progressString);

        // Each poll adds ten percent, capped at 80: a counter of 3 gives 30, 8 gives 80, and 9 or
        // more stays at 80.
        return requestCounterInt > 8 ? 80 : requestCounterInt * 10;
    }

    /**
     * A missing counter starts at "0", so the first call stores "1"; a non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    private void incrementRequestCounterInExecutionContext(Map<String, String> executionContext) {
        String requestCounterString = executionContext.getOrDefault(ManifestConstants.EXECUTION_CONTEXT_REQUEST_COUNTER,
                "0");
        Integer requestCounter = Integer.parseInt(requestCounterString);
        executionContext.put(ManifestConstants.EXECUTION_CONTEXT_REQUEST_COUNTER, String.valueOf(++requestCounter));
    }
}
