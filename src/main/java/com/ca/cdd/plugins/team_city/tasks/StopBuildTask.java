/*
 * Stops a build started by RunBuildTask, using the build id kept in the previous execution
 * context. Without an id it reports the build as stopped and makes no server call. Otherwise it
 * sends a stop request, to the queue when TeamCityUtils.isQueued says so and to the running build
 * otherwise. If the queue request fails, it falls back to the running-build request. The
 * response's status text picks the detailed message of the stopped result.
 */
package com.ca.cdd.plugins.team_city.tasks;

import com.ca.cdd.plugins.team_city.constants.ManifestConstants;
import com.ca.cdd.plugins.team_city.constants.MessageConstants;
import com.ca.cdd.plugins.team_city.dto.BuildResponseDTO;
import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.ca.cdd.plugins.team_city.utils.RequestSupportUtils;
import com.ca.cdd.plugins.team_city.utils.TeamCityUtils;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StopBuildTask {
    private static final Logger logger = LoggerFactory.getLogger(StopBuildTask.class);

    public ExternalTaskResult execute(RequestData data) throws RequestExecutionException,
            IllegalInputPropertiesException {

        logger.info(MessageConstants.LOG_BUILD_STOP);
        String id = data.getPreviousExecutionContext().get(ManifestConstants.EXECUTION_CONTEXT_BUILD_NUMBER);
        // RunBuildTask stores this id only after a queued or running response, so without it there
        // is nothing to stop on the server.
        if (id == null) {
            logger.debug(MessageConstants.LOG_BUILD_NOT_STARTED);
            return getStoppedResponse(MessageConstants.BUILD_STOPPED);
        }

        logger.debug(MessageConstants.LOG_BUILD_STOPPING_STARTED);
        return stopBuild(data);
    }

    private ExternalTaskResult stopBuild(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {
        try {
            String detailed = clearBuildFromQueueOrStopRunningBuild(data);
            return getStoppedResponse(detailed);
        } catch (IllegalInputPropertiesException | RequestExecutionException e) {
            throw e;
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage(), e);
            return getStoppedResponse(MessageConstants.BUILD_STOP_FAILURE);
        }
    }

    private ExternalTaskResult getStoppedResponse(String detailed) {
        return TeamCityUtils.getStoppedResult(MessageConstants.STATUS_FINISHED, detailed);
    }

    private String clearBuildFromQueueOrStopRunningBuild(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException, IOException {

        BuildResponseDTO responseDto = getBuildResponseDTO(data);

        // A status text starting with the stop marker confirms the cancel, and anything else gives
        // the failure message; a null status text throws here and ends in stopBuild's catch-all.
        if (responseDto.getStatusText().startsWith(MessageConstants.STOP_BUILD_STATUS_TEXT)) {
            logger.debug(MessageConstants.BUILD_CANCEL);
            return catenateDetailedInfo(responseDto);
        }

        return MessageConstants.BUILD_STOP_FAILURE;
    }

    private BuildResponseDTO getBuildResponseDTO(RequestData data) throws IllegalInputPropertiesException,
            IOException, RequestExecutionException {

        BuildResponseDTO responseDto;

        if (!TeamCityUtils.isQueued(data)) {
            responseDto = getRunningBuildStopDTO(data);
        } else {
            // Any exception from the queue request leads to one attempt on the running build, and
            // exceptions from that attempt propagate.
            try {
                responseDto = getQueuedBuildStopDTO(data);
            } catch (Exception e) {
                logger.warn("Failed to remove build from queue try to stop running build");
                responseDto = getRunningBuildStopDTO(data);
            }
        }

        return responseDto;
    }

    private BuildResponseDTO getRunningBuildStopDTO(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {

        String requestUrl = TeamCityUtils.getStopBuildUrl(data);
        logger.info(MessageConstants.STOPPING_RUNNING_BUILD + requestUrl);
        return RequestSupportUtils.executeStopRequest(requestUrl, BuildResponseDTO.class, data);
    }

    private BuildResponseDTO getQueuedBuildStopDTO(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {

        String requestUrl = TeamCityUtils.getStopQueuedBuildUrl(data);
        logger.info(MessageConstants.STOPPING_QUEUED_BUILD + requestUrl);
        return RequestSupportUtils.executeStopRequest(requestUrl, BuildResponseDTO.class, data);
    }

    private String catenateDetailedInfo(BuildResponseDTO dto) {
        // Arguments fill STOPPED_BUILD in the order id, status text, web URL, so its placeholders
        // must accept an int followed by two strings.
        return String.format(MessageConstants.STOPPED_BUILD,
                dto.getId(), dto.getStatusText(), dto.getWebUrl());
    }
}
