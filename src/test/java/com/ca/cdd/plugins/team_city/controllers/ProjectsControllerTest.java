package com.ca.cdd.plugins.team_city.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.cdd.plugins.team_city.constants.DefaultValues;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.utils.RequestSupportUtils;
import com.ca.cdd.plugins.team_city.utils.TeamCityUtils;
import com.ca.rp.plugins.dto.error.PluginErrorDto;
import com.ca.rp.plugins.dto.model.ConnectivityInput;
import com.ca.rp.plugins.dto.model.ExternalTaskInputs;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import teamcity.TeamCityStandIn;

/**
 * Every job through ProjectsController, against the stand-in TeamCity server.
 */
class ProjectsControllerTest {
    private static final String PASSING = "Demo_Passing";
    private static final String FAILING = "Demo_Failing";
    private static TeamCityStandIn teamCity;

    private final ProjectsController controller = new ProjectsController();

    @BeforeAll
    static void startTeamCity() throws Exception {
        teamCity = new TeamCityStandIn(0, "admin", "secret", Paths.get("stubs/teamcity/build-configurations.txt"));
    }

    @AfterAll
    static void stopTeamCity() {
        teamCity.stop();
    }

    private static Map<String, String> endpoint(String url, String password) {
        return Map.of("URL", url, "username", "admin", "password", password);
    }

    private static Map<String, String> task(String buildConfigId, String parameters) {
        return Map.of("build_config_id", buildConfigId, "parameters", parameters);
    }

    private JsonNode connect(Map<String, String> endpoint) throws Exception {
        ConnectivityInput input = RequestSupportUtils.mapper.convertValue(Map.of("endPointProperties", endpoint),
                ConnectivityInput.class);
        return RequestSupportUtils.mapper.valueToTree(controller.connect(input));
    }

    private JsonNode call(String action, Map<String, String> endpoint, Map<String, String> task, JsonNode context) {
        Map<String, Object> json = new HashMap<>(Map.of("endPointProperties", endpoint, "taskProperties", task));
        if (context != null) {
            json.put("executionContext", context);
        }
        ExternalTaskInputs inputs = RequestSupportUtils.mapper.convertValue(json, ExternalTaskInputs.class);
        return RequestSupportUtils.mapper.valueToTree(controller.executeAction(action, inputs));
    }

    private JsonNode call(String action, Map<String, String> task, JsonNode context) {
        return call(action, endpoint(teamCity.getUrl(), "secret"), task, context);
    }

    /**
     * Starts a build and polls it with the context of each answer until it is no longer running.
     */
    private JsonNode runToEnd(String buildConfigId, List<Double> progress) {
        JsonNode result = call("execute", task(buildConfigId, ""), null);
        for (int poll = 0; poll < 5 && result.path("status").asText().equals("running"); poll++) {
            progress.add(result.path("progress").asDouble());
            result = call("execute", task(buildConfigId, ""), result.path("executionContext"));
        }
        return result;
    }

    private static String queue() throws Exception {
        Map<String, String> endpoint = endpoint(teamCity.getUrl(), "secret");
        return RequestSupportUtils.executeQueuedCheckRequest(teamCity.getUrl() + DefaultValues.BUILD_URL,
                TeamCityUtils.getRequestData(endpoint, null, null, false));
    }

    @Test
    void connectivityTestSucceeds() throws Exception {
        JsonNode result = connect(endpoint(teamCity.getUrl(), "secret"));

        assertTrue(result.path("success").asBoolean());
        assertEquals("Ok", result.path("message").asText());
    }

    @Test
    void buildRunsAndIsPolledUntilFinished() {
        List<Double> progress = new ArrayList<>();
        JsonNode result = runToEnd(PASSING, progress);

        assertEquals("finished", result.path("status").asText());
        assertEquals("Success", result.path("summary").asText());
        assertFalse(result.path("outputParameters").path("build_number").asText().isEmpty());
        assertEquals(List.of(10.0, 20.0), progress);
    }

    @Test
    void stopCancelsAQueuedBuild() {
        JsonNode started = call("execute", task(FAILING, ""), null);

        JsonNode result = call("stop", task(FAILING, ""), started.path("executionContext"));

        assertEquals("finished", result.path("status").asText());
        assertTrue(result.path("detailedInfo").asText().contains("stopped with message: [Canceled]"));
    }

    @Test
    void unsupportedActionFails() {
        JsonNode result = call("nope", task(PASSING, ""), null);

        assertEquals("failed", result.path("status").asText());
        assertEquals("Unsupported action nope", result.path("detailedInfo").asText());
    }

    @Test
    void stopWithoutABuildAndOfARunningBuild() {
        assertEquals("Build stopped", call("stop", task(PASSING, ""), null).path("detailedInfo").asText());

        JsonNode queued = call("execute", task(FAILING, ""), null);
        JsonNode running = call("execute", task(FAILING, ""), queued.path("executionContext"));
        assertTrue(running.path("executionContext").path("BUILD_URL").asText().contains("/builds/"));

        JsonNode result = call("stop", task(FAILING, ""), running.path("executionContext"));

        assertEquals("finished", result.path("status").asText());
        assertTrue(result.path("detailedInfo").asText().contains("stopped with message: [Canceled]"));
    }

    @Test
    void failingBuildEndsAsFailedWithItsNumber() {
        JsonNode result = runToEnd(FAILING, new ArrayList<>());

        assertEquals("failed", result.path("status").asText());
        assertTrue(result.path("detailedInfo").asText().contains("status: [failure]"));
        assertFalse(result.path("outputParameters").path("build_number").asText().isEmpty());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        Map<String, String> wrongPassword = endpoint(teamCity.getUrl(), "wrong");

        assertEquals("incorrect username or password", connect(wrongPassword).path("message").asText());
        assertEquals("Unauthorized to run build",
                call("execute", wrongPassword, task(PASSING, ""), null).path("detailedInfo").asText());
    }

    @Test
    void wrongServerPathIsAnInvalidServerName() throws Exception {
        JsonNode result = connect(endpoint(teamCity.getUrl() + "/nope", "secret"));

        assertFalse(result.path("success").asBoolean());
        assertEquals("invalid server name", result.path("message").asText());
    }

    @Test
    void unreachableServerAnswersBadRequestWithAPluginError() {
        ConnectivityInput input = RequestSupportUtils.mapper.convertValue(
                Map.of("endPointProperties", endpoint("http://localhost:1", "secret")), ConnectivityInput.class);
        RequestExecutionException exception = assertThrows(RequestExecutionException.class,
                () -> controller.connect(input));

        Response response = new ResponseExceptionMapper().toResponse(exception);

        assertEquals(400, response.getStatus());
        assertTrue(response.getEntity() instanceof PluginErrorDto);
    }

    @Test
    void undefinedParameterIsRefusedBeforeAnyBuildIsQueued() throws Exception {
        String queueBefore = queue();

        JsonNode result = call("execute", task(PASSING, "env=prod,nope=1"), null);

        assertEquals("failed", result.path("status").asText());
        assertTrue(result.path("detailedInfo").asText().startsWith("Build parameters [nope] are not defined"));
        assertEquals(queueBefore, queue());
    }

    @Test
    void wrongTaskPropertiesFail() {
        assertEquals("Build not found", call("execute", task("Unknown", ""), null).path("detailedInfo").asText());
        assertEquals("Task properties are empty", call("execute", Map.of(), null).path("detailedInfo").asText());
    }
}
