package com.ca.cdd.plugins.team_city.utils;

import com.ca.cdd.plugins.team_city.constants.ApacheConstants;
import com.ca.cdd.plugins.team_city.constants.DefaultValues;
import com.ca.cdd.plugins.team_city.constants.ManifestConstants;
import com.ca.cdd.plugins.team_city.constants.MessageConstants;
import com.ca.cdd.plugins.team_city.dto.ProjectResponseDTO;
import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.ca.rp.plugins.dto.model.ExternalTaskResult;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds TeamCity urls, request bodies and task results from the data CDD sends.
 */
public final class TeamCityUtils {

    private static final Logger logger = LoggerFactory.getLogger(TeamCityUtils.class);
    private static final ContentType XML_CONTENT_TYPE = ContentType.create("application/xml",
            ApacheConstants.SUPPORT_DEFAULT_CHARSET);

    /**
     * Reads the endpoint properties and, for a task call, validates and reads the task properties too.
     */
    public static RequestData getRequestData(Map<String, String> endpointProperties, Map<String, String> taskProperties,
                                             Map<String, String> executionContext, boolean isTask)
            throws IllegalInputPropertiesException {
        if (isTask) {
            RequestSupportUtils.validateProperties(endpointProperties, taskProperties);
        }
        RequestData data = new RequestData(endpointProperties.get(ManifestConstants.MANIFEST_URL),
                endpointProperties.get(ManifestConstants.MANIFEST_USERNAME),
                endpointProperties.get(ManifestConstants.MANIFEST_PASSWORD),
                Boolean.parseBoolean(endpointProperties.get(ManifestConstants.MANIFEST_ALLOW_ANY_SSL)));
        if (isTask) {
            data.setBuildTypeId(taskProperties.get(ManifestConstants.MANIFEST_BUILD_CONFIG_ID));
            data.setBuildParameters(parseBuildParameters(taskProperties.get(ManifestConstants.MANIFEST_BUILD_PARAMETERS)));
            data.setBranchName(taskProperties.get(ManifestConstants.MANIFEST_BUILD_BRANCH_NAME));
            data.setComments(taskProperties.get(ManifestConstants.MANIFEST_BUILD_COMMENTS));
            data.setPreviousExecutionContext(executionContext);
        }
        return data;
    }

    /**
     * Parses a line such as "env=test,version=1.0" into names and values.
     */
    private static Map<String, String> parseBuildParameters(String parametersLine) throws IllegalInputPropertiesException {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (StringUtils.isBlank(parametersLine)) {
            return parameters;
        }
        for (String pair : parametersLine.split(",")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length < 2) {
                throw new IllegalInputPropertiesException("Build parameter [" + pair.trim() +
                        "] is not in the form name=value");
            }
            parameters.put(nameAndValue[0].trim(), nameAndValue[1].trim());
        }
        return parameters;
    }

    public static String getTeamcityPingUrl(RequestData data) {
        return data.getUrl() + DefaultValues.SERVER_URL;
    }

    public static String getProjectInfoUrl(RequestData data) {
        return data.getUrl() + DefaultValues.BUILD_INFO_URL + DefaultValues.ID_APPEND + data.getBuildTypeId();
    }

    /**
     * Every given parameter must be one that the build configuration defines.
     */
    public static void validateBuildParameters(Map<String, String> buildParameters, ProjectResponseDTO project)
            throws IllegalInputPropertiesException {
        if (MapUtils.isEmpty(buildParameters)) {
            logger.info(MessageConstants.EMPTY_PARAMETERS);
            return;
        }
        List<ProjectResponseDTO.BuildParameter> defined = ListUtils.emptyIfNull(project.getProperties().getParameters());
        Set<String> definedNames = defined.stream()
                .map(ProjectResponseDTO.BuildParameter::getName)
                .collect(Collectors.toSet());
        List<String> undefined = buildParameters.keySet().stream()
                .filter(name -> !definedNames.contains(name))
                .collect(Collectors.toList());
        if (!undefined.isEmpty()) {
            throw new IllegalInputPropertiesException(String.format("Build parameters %s are not defined in the " +
                    "build configuration. Defined parameters: %s", undefined, defined));
        }
    }

    public static String getRunBuildUrl(RequestData data) {
        String runBuildUrl = data.getUrl() + DefaultValues.BUILD_URL;
        logger.debug(MessageConstants.RUN_BUILD_URL_CREATED + runBuildUrl);
        return runBuildUrl;
    }

    /**
     * The XML body that queues a build: build configuration, and branch, comment and properties when given.
     */
    public static HttpEntity getStartBuildEntity(RequestData data) throws ParserConfigurationException,
            TransformerException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element build = document.createElement(DefaultValues.BUILD_TAG);
        document.appendChild(build);
        if (StringUtils.isNotEmpty(data.getBranchName())) {
            build.setAttribute(DefaultValues.BRANCH_NAME_ATTRIBUTE, data.getBranchName());
        }

        Element buildType = document.createElement(DefaultValues.BUILD_TYPE_TAG);
        buildType.setAttribute(DefaultValues.ID_ATTRIBUTE, data.getBuildTypeId());
        build.appendChild(buildType);

        if (StringUtils.isNotEmpty(data.getComments())) {
            Element comment = document.createElement(DefaultValues.COMMENT_TAG);
            Element text = document.createElement(DefaultValues.TEXT_TAG);
            text.setTextContent(data.getComments());
            comment.appendChild(text);
            build.appendChild(comment);
        }

        if (MapUtils.isNotEmpty(data.getBuildParameters())) {
            Element properties = document.createElement(DefaultValues.PROPERTIES_TAG);
            data.getBuildParameters().forEach((name, value) -> {
                Element property = document.createElement(DefaultValues.PROPERTY_TAG);
                property.setAttribute(DefaultValues.NAME_ATTRIBUTE, name);
                property.setAttribute(DefaultValues.VALUE_ATTRIBUTE, value);
                properties.appendChild(property);
            });
            build.appendChild(properties);
        }

        StringWriter body = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(body));
        return RequestSupportUtils.getHttpEntity(body.toString(), XML_CONTENT_TYPE);
    }

    public static HttpEntity getStopBuildEntity() {
        return RequestSupportUtils.getHttpEntity(DefaultValues.STOP_BUILD_ENTITY_BODY, XML_CONTENT_TYPE);
    }

    /**
     * Tells whether the build of the execution context is still in the build queue.
     */
    public static boolean isQueued(RequestData data) throws IOException, IllegalInputPropertiesException {
        String requestUrl = data.getUrl() + DefaultValues.BUILD_URL;
        logger.debug(MessageConstants.CHECKING_QUEUED_BUILD + requestUrl);
        String queue = RequestSupportUtils.executeQueuedCheckRequest(requestUrl, data);
        // The id must not run on into more digits: "id":4 is not build 42.
        return Pattern.compile(Pattern.quote(DefaultValues.ID_CHECK + getBuildId(data)) + "(?!\\d)")
                .matcher(queue).find();
    }

    public static String getStopQueuedBuildUrl(RequestData data) {
        return getStopUrl(data, DefaultValues.BUILD_URL);
    }

    public static String getStopBuildUrl(RequestData data) {
        return getStopUrl(data, DefaultValues.STOP_BUILD_URL);
    }

    private static String getStopUrl(RequestData data, String path) {
        String stopUrl = data.getUrl() + path + DefaultValues.ID_APPEND + getBuildId(data);
        logger.debug(MessageConstants.STOP_BUILD_CREATED + stopUrl);
        return stopUrl;
    }

    private static String getBuildId(RequestData data) {
        return data.getPreviousExecutionContext().get(ManifestConstants.EXECUTION_CONTEXT_BUILD_NUMBER);
    }

    public static HttpHost getHttpHost(String url) throws IllegalInputPropertiesException {
        try {
            return ApacheClientUtils.getHttpHost(url, false);
        } catch (MalformedURLException e) {
            throw new IllegalInputPropertiesException(MessageConstants.MALFORMED_URL + url);
        }
    }

    public static ExternalTaskResult getRunningResult(String summary, String detailed, float progress,
                                                      Map<String, String> executionContext) {
        return ExternalTaskResult.createResponseForRunning(summary, detailed, progress, executionContext);
    }

    public static ExternalTaskResult getFinishedResult(String summary, String detailed) {
        return ExternalTaskResult.createResponseForFinished(summary, detailed);
    }

    public static ExternalTaskResult getFailedResult(String summary, String detailed) {
        return ExternalTaskResult.createResponseForFailure(summary, detailed, null);
    }

    /**
     * A stopped build is a finished task.
     */
    public static ExternalTaskResult getStoppedResult(String summary, String detailed) {
        return getFinishedResult(summary, detailed);
    }
}
