package com.ca.cdd.plugins.team_city.tasks;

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

/**
 * Cancels the build started by RunBuildTask, using BUILD_NUMBER in the execution context to tell
 * whether one was started.
 */
public class StopBuildTask {
    private static final Logger logger = LoggerFactory.getLogger(StopBuildTask.class);

    public ExternalTaskResult execute(RequestData data) throws RequestExecutionException,
            IllegalInputPropertiesException {

        logger.info("Stopping a build");
        String id = data.getPreviousExecutionContext().get("BUILD_NUMBER");
        // No build id means no running or queued build was ever reported, so there is nothing to
        // cancel and the stop is reported as done.
        if (id == null) {
            logger.debug("Build is not started yet");
            return getStoppedResponse("Build stopped");
        }

        logger.debug("Stopping a started build");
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
            return getStoppedResponse("Build stop failed, so TeamCity will end the build");
        }
    }

    private ExternalTaskResult getStoppedResponse(String detailed) {
        return TeamCityUtils.getStoppedResult("Finished", detailed);
    }

    private String clearBuildFromQueueOrStopRunningBuild(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException, IOException {

        BuildResponseDTO responseDto = getBuildResponseDTO(data);

        String cancelledString = "Canceled";
        // Only a statusText beginning with "Canceled" counts as a successful stop. A null
        // statusText throws here and ends in stopBuild's failed-stop message.
        if (responseDto.getStatusText().startsWith(cancelledString)) {
            logger.debug("Build has been cancelled");
            return catenateDetailedInfo(responseDto);
        }

        return "Build stop failed, so TeamCity will end the build";
    }

    private BuildResponseDTO getBuildResponseDTO(RequestData data) throws IllegalInputPropertiesException,
            IOException, RequestExecutionException {

        BuildResponseDTO responseDto;

        // A queued build is removed from the queue first; if that fails for any reason, it may
        // already be running, so the running-build stop is tried instead.
        if (!TeamCityUtils.isQueued(data)) {
            responseDto = getRunningBuildStopDTO(data);
        } else {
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
        logger.info("Stopping running build with url: " + requestUrl);
        return RequestSupportUtils.executeStopRequest(requestUrl, BuildResponseDTO.class, data);
    }

    private BuildResponseDTO getQueuedBuildStopDTO(RequestData data) throws IllegalInputPropertiesException,
            RequestExecutionException {

        String requestUrl = TeamCityUtils.getStopQueuedBuildUrl(data);
        logger.info("Stopping queued build with url: " + requestUrl);
        return RequestSupportUtils.executeStopRequest(requestUrl, BuildResponseDTO.class, data);
    }

    private String catenateDetailedInfo(BuildResponseDTO dto) {
        return String.format("Build with id: [%s] stopped with message: [%s]." +
                        "<br/><br/><a href=\"%s\" target=\"_blank\">Open build page in new tab</a>",
                dto.getId(), dto.getStatusText(), dto.getWebUrl());
    }
}
