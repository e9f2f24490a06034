/*
 * Exposes two JAX-RS POST endpoints under /api/tasks that receive JSON from CDD and answer in
 * JSON. The runBuild endpoint turns the endpoint properties, task properties and execution context
 * into a RequestData through TeamCityUtils. It then hands that RequestData to a run task or a stop
 * task, chosen by the action query parameter. The connect endpoint builds a RequestData from the
 * endpoint properties alone and passes it to ConnectivityTask. A new task object is created for
 * each call, and the controller keeps no state other than its logger.
 */
package com.ca.cdd.plugins.team_city.controllers;

import com.ca.cdd.plugins.team_city.constants.MessageConstants;
import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.ca.cdd.plugins.team_city.tasks.ConnectivityTask;
import com.ca.cdd.plugins.team_city.tasks.RunBuildTask;
import com.ca.cdd.plugins.team_city.tasks.StopBuildTask;
import com.ca.cdd.plugins.team_city.utils.TeamCityUtils;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ConnectivityResult;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("tasks")
public class ProjectsController {
    private static final Logger logger = LoggerFactory.getLogger(ProjectsController.class);
    /**
     * Status text placed in every failure result that this controller builds itself.
     */
    private static final String FAILED_STATE = "Failed";

    /**
     * API for execution of all plugin's processes
     *
     * @param action    - parameter that indicates which task has been triggered from CDD
     * @param taskInputs - external tasks inputs from CDD
     * @return - task result. Can contain a fail message and fail status
     */
    @POST
    @Path("runBuild")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public ExternalTaskResult executeAction(@QueryParam("action") String action, ExternalTaskInputs taskInputs){
        // A missing execution context becomes an empty map, so getRequestData always receives a
        // non-null map here.
        Map<String, String> executionContext = Optional.ofNullable(taskInputs.getExecutionContext())
                .orElse(new HashMap<>());
        try {
            // The request data is built before the action is checked, so invalid properties
            // produce a failure result even when the action is unsupported.
            RequestData requestData = TeamCityUtils.getRequestData(taskInputs.getEndPointProperties(),
                    taskInputs.getTaskProperties(), executionContext, true);
            // Matching ignores case, so "Execute" or "STOP" also work. A null or unknown action
            // falls through to the failure branch and never reaches a task.
            if("execute".equalsIgnoreCase(action)) {
                return new RunBuildTask().execute(requestData);
            } else
            if("stop".equalsIgnoreCase(action)) {
                return new StopBuildTask().execute(requestData);
            } else {
                logger.error("Unsupported action '{}'", action);
                return ExternalTaskResult.createResponseForFailure(FAILED_STATE, "Unsupported action " + action,
                        null);
            }
        } catch (IllegalInputPropertiesException | RequestExecutionException ex){
            return ExternalTaskResult.createResponseForFailure(FAILED_STATE,
                    ex.getMessage(),
                    null);
        }
    }

    /**
     * API for connectivity-test for smart plugin
     * @param connectivityInput - connectivity params from CDD server
     * @return - connectivity result.
     */
    @POST
    @Path("connect")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public ConnectivityResult connect(ConnectivityInput connectivityInput) throws
            IllegalInputPropertiesException, RequestExecutionException {
        logger.info(MessageConstants.CONNECT_START);
        // Task properties and execution context are passed as null here, and the last flag is
        // false, unlike the runBuild call.
        RequestData connectivityReq = TeamCityUtils.getRequestData(connectivityInput.getEndPointProperties(),
                null,
                null,
                false);
        ConnectivityResult connectivityResult = new ConnectivityTask().connect(connectivityReq);
        logger.info(String.format(MessageConstants.CONNECT_RESULT, connectivityResult.toString()));
        return connectivityResult;
    }

}
