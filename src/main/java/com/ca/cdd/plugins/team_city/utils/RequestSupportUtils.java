package com.ca.cdd.plugins.team_city.utils;

import com.ca.cdd.plugins.team_city.constants.ApacheConstants;
import com.ca.cdd.plugins.team_city.constants.ManifestConstants;
import com.ca.cdd.plugins.team_city.constants.MessageConstants;
import com.ca.cdd.plugins.team_city.exceptions.IllegalInputPropertiesException;
import com.ca.cdd.plugins.team_city.exceptions.IllegalResponseStatusException;
import com.ca.cdd.plugins.team_city.exceptions.RequestExecutionException;
import com.ca.cdd.plugins.team_city.http.HttpMethod;
import com.ca.cdd.plugins.team_city.models.RequestData;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.collections4.MapUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestSupportUtils {

    private static final Logger logger = LoggerFactory.getLogger(RequestSupportUtils.class);
    public static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Constructs new instance of String from a given HttpResponse.
     *
     * @param httpResponse Valid HttpResponse object
     * @return Proper String that represents the body from the HttpResponse.
     * @throws IOException if there is an error while parsing the given HttpResponse
     */
    public static String getStringFromResponse(final HttpResponse httpResponse) throws IOException {

        return EntityUtils.toString(httpResponse.getEntity(), ApacheConstants.SUPPORT_DEFAULT_CHARSET);
    }

    public static HttpEntity getHttpEntity(final String body, final ContentType contentType) {
        final StringEntity result = new StringEntity(body, contentType);
        logger.debug("Creating entity from body: " + body);
        return result;
    }

    public static void validateProperties(final Map<String, String> endpointProperties, final Map<String, String> taskProperties) throws IllegalInputPropertiesException {
        if (MapUtils.isEmpty(endpointProperties)) {
            throw new IllegalInputPropertiesException("Endpoint properties are empty");
        }

        if (MapUtils.isEmpty(taskProperties)) {
            throw new IllegalInputPropertiesException("Task properties are empty");
        }

        final String url = endpointProperties.get(ManifestConstants.MANIFEST_URL);
        RequestSupportUtils.validateURI(url);
    }

    public static void validateURI(final String uriStr) {
        try {
            new URI(uriStr);
        } catch (URISyntaxException e) {
            logger.error("Url '{}' is not valid", uriStr);
            throw new RuntimeException("Url is not valid");
        }
    }

    /**
     * Returns new instance of {@link HttpEntity} with "{}" body and Application Json content type.
     *
     * @return The empty json entity
     */
    private static HttpEntity getEmptyJsonEntity() {
        return getHttpEntity(ApacheConstants.SUPPORT_EMPTY_JSON, ContentType.APPLICATION_JSON);
    }

    /**
     * This method can return a {@link ResponseHandler} that handles response from all
     * called requests
     *
     * @param targetClass - A valid .class of resulting type
     * @param <T>         - A generic type of the returned result, this type should be serializable
     * @return The response handler.
     */
    private static <T> ResponseHandler<T> getGeneralizedResponseHandler(Class<T> targetClass) {
        return httpResponse -> {
            final String body = getStringFromResponse(httpResponse);
            final int responseStatus = httpResponse.getStatusLine().getStatusCode();

            logger.debug("Status code: [{}].", responseStatus);

            final T result;
            switch (responseStatus) {
                // Unauthorized
                case HttpStatus.SC_UNAUTHORIZED:
                case HttpStatus.SC_FORBIDDEN:
                    throw new IllegalResponseStatusException("Unauthorized to run build");
                case HttpStatus.SC_NOT_FOUND:
                    throw new IllegalResponseStatusException("Build not found");
                case HttpStatus.SC_OK:
                default:
                    logger.debug(String.format(ApacheConstants.RESPONSE_BODY, body));
                    result = mapper.readValue(body, targetClass);

            }

            return result;
        };
    }


    /**
     * A wrapper method that will return given {@link HttpEntity} if it isn't null
     * or return new instance of {@link HttpEntity} if it is.
     *
     * @param httpEntity - The HttpEntity to validate and return.
     * @return The non-null HttpEntity instance.
     */
    public static HttpEntity validateAndReturnHttpEntity(@Nullable HttpEntity httpEntity) {
        if (httpEntity == null) {
            logger.debug(ApacheConstants.SUPPORT_NULL_ENTITY);
            httpEntity = getEmptyJsonEntity();
        }

        return httpEntity;
    }

    /**
     * Adds to the HttpRequestBase required header info.
     *
     * @param request The request to which the headers will be sent.
     * @param origin    a valid host so that the headers get enough information about host
     */
    private static void addHeadersToRequest(HttpRequestBase request, String origin) {
        request.addHeader(MessageConstants.ORIGIN_HEADER_NAME, origin);
        request.addHeader(MessageConstants.ACCEPT_HEADER_NAME, MessageConstants.ACCEPT_HEADER_VALUE);
    }

    public static <T> T executeRunRequest(String hostUri, Class<T> responseClass, RequestData data, HttpMethod method) throws RequestExecutionException {

        HttpRequestBase request = null;
        if (method.equals(HttpMethod.GET)) {
            request = prepareGetRequest(data.getUrl(), hostUri);
        } else if (method.equals(HttpMethod.POST)) {
            try {
                request = preparePostRequest(data.getUrl(), hostUri, TeamCityUtils.getStartBuildEntity(data));
            } catch (ParserConfigurationException | TransformerException e) {
                throw new RequestExecutionException(MessageConstants.XML_CREATING_ERROR);
            }
        }

        return handleResponse(request, data, getGeneralizedResponseHandler(responseClass));
    }

    public static <T> T executeStopRequest(String hostUri, Class<T> responseClass, RequestData data) throws RequestExecutionException {

        HttpRequestBase request = preparePostRequest(data.getUrl(), hostUri, TeamCityUtils.getStopBuildEntity());

        return handleResponse(request, data, getGeneralizedResponseHandler(responseClass));
    }

    public static <T> T executeConnectivityRequest(String hostUri, ResponseHandler<T> responseHandler, RequestData data) throws RequestExecutionException {

        final HttpRequestBase request = ApacheClientUtils.getRequest(hostUri, HttpMethod.GET, null);

        return handleResponse(request, data, responseHandler);
    }

    /**
     * Sends a request to the host and
     * processes the response with the given handler
     *
     * @param request         - The HttpRequestBase that will be executed
     * @param requestData     - The connection data of the target host
     * @param responseHandler - The handler that processes the response
     * @param <T>             - The type of the handled result
     * @return The handled result
     * @throws IllegalInputPropertiesException if the host can't be created from the request data
     * @throws IOException                     if the request fails
     */
    private static <T> T executeRequest(HttpRequestBase request, RequestData requestData, ResponseHandler<T> responseHandler) throws IllegalInputPropertiesException, IOException {

        final HttpHost httpHost = TeamCityUtils.getHttpHost(requestData.getUrl());

        final HttpClientContext context = ApacheClientUtils.getHttpClientContext(
                ApacheClientUtils.getAuthCache(httpHost),
                getCredentialsProvider(httpHost, requestData),
                ApacheClientUtils.getConfig(null)
        );

        HttpClient httpClient = getHttpClient(httpHost, requestData);
        return httpClient.execute(httpHost, request, responseHandler, context);
    }

    public static String executeQueuedCheckRequest(String requestURL, RequestData requestData) throws IOException, IllegalInputPropertiesException {

        final HttpRequestBase request = prepareGetRequest(requestData.getUrl(), requestURL);

        final HttpHost httpHost = TeamCityUtils.getHttpHost(requestData.getUrl());
        final HttpClientContext context = ApacheClientUtils.getHttpClientContext(
                ApacheClientUtils.getAuthCache(httpHost),
                getCredentialsProvider(httpHost, requestData),
                ApacheClientUtils.getConfig(null)
        );

        return RequestSupportUtils.getStringFromResponse(
                getHttpClient(httpHost, requestData)
                        .execute(httpHost, request, context));
    }

    /**
     * Creates the basic auth client
     *
     * @param httpHost    - The HttpHost the credentials are set for
     * @param requestData - The connection data with credentials and SSL policy
     * @return The http client
     */
    private static HttpClient getHttpClient(HttpHost httpHost, RequestData requestData) {
        final RequestConfig config = ApacheClientUtils.getConfig(null);
        return ApacheClientUtils.getClient(config, getCredentialsProvider(httpHost, requestData), requestData.isAllowAnySsl());
    }

    private static CredentialsProvider getCredentialsProvider(HttpHost httpHost, RequestData data) {
        return ApacheClientUtils.getCredentialsProvider(
                httpHost,
                data.getUsername(),
                data.getPassword(),
                null,
                null,
                null);
    }

    private static <T> T handleResponse(HttpRequestBase request, RequestData requestData,ResponseHandler<T> responseHandler) throws RequestExecutionException {
        try {
            final T queryResult = executeRequest(request, requestData, responseHandler);
            logger.debug("Queried: "+queryResult.toString());
            return queryResult;
        } catch (IllegalResponseStatusException e) {
            throw new RequestExecutionException(e.getLocalizedMessage());
        } catch (Exception e) {
            logger.error("Exception message: " + e.getLocalizedMessage(), e);
            throw new RequestExecutionException(String.format(MessageConstants.REQUEST_EXCEPTION, e.getLocalizedMessage()), e);
        }

    }

    private static HttpRequestBase prepareGetRequest(String origin, String requestUrl) {
        HttpRequestBase request = ApacheClientUtils.getRequest(requestUrl, HttpMethod.GET, null);
        addHeadersToRequest(request, origin);
        return request;
    }

    private static HttpRequestBase preparePostRequest(String origin, String requestUrl, HttpEntity requestEntity) {
        HttpRequestBase request = ApacheClientUtils.getRequest(requestUrl, HttpMethod.POST, requestEntity);
        addHeadersToRequest(request, origin);
        return request;
    }

}
