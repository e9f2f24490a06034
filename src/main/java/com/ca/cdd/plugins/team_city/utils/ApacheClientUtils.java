package com.ca.cdd.plugins.team_city.utils;

import com.ca.cdd.plugins.team_city.constants.ApacheConstants;
import com.ca.cdd.plugins.team_city.http.HttpMethod;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Utils class that supports Apache Http Client.*/
public final class ApacheClientUtils {

    private static final Logger logger = LoggerFactory.getLogger(ApacheClientUtils.class);


    /**
     * Constructs a new {@link CloseableHttpClient} object based on parameters.
     *
     * @param requestConfig    Config that will be passed in constructed {@link CloseableHttpClient}, must be a valid {@link RequestConfig} object
     * @param httpCredentialsProvider The provider is used for injecting credentials in requests.
     * @param allowAnySslConnection Boolean for trusting all certificates
     * @return The CloseableHttpClient object
     */
    public static CloseableHttpClient getClient(RequestConfig requestConfig, @Nullable CredentialsProvider httpCredentialsProvider, boolean allowAnySslConnection) {
        logger.debug(ApacheConstants.APACHE_CREATING_CLIENT);
        final HttpClientBuilder clientBuilder = HttpClients.custom().setDefaultRequestConfig(requestConfig);

        if (httpCredentialsProvider != null) {
            logger.debug(ApacheConstants.APACHE_PROVIDER_INSERTION);
            clientBuilder.setDefaultCredentialsProvider(httpCredentialsProvider);
        }

        if (allowAnySslConnection) {
            logger.debug(ApacheConstants.APACHE_POLICY);
            insertTrustAllAndNoHostVerifierIntoClientBuilder(clientBuilder);
        }

        final CloseableHttpClient createdClient = clientBuilder.build();
        logger.debug(String.format(ApacheConstants.APACHE_CLIENT_CREATION, createdClient));

        return createdClient;
    }

    /**
     * Inserts SSLContext that trust all hosts and certificates
     *
     * @param clientBuilder - The HttpClientBuilder used to insert trust all certificates
     */
    private static void insertTrustAllAndNoHostVerifierIntoClientBuilder(HttpClientBuilder clientBuilder) {

        try {
            final SSLContext sslContext = new SSLContextBuilder()
                    .loadTrustMaterial(null, (certificate, authType) -> true).build();
            clientBuilder.setSSLContext(sslContext);
        } catch (Exception e) {
            logger.error(ApacheConstants.APACHE_ERROR_SSL, e);
        }

        clientBuilder.setSSLHostnameVerifier(new NoopHostnameVerifier());
    }

    /**
     * Constructs a new {@link RequestConfig} object based on parameters.
     *
     * @param httpProxyHost Http host that will be used as a proxy or null
     * @return The RequestConfig object
     */
    public static RequestConfig getConfig(@Nullable final HttpHost httpProxyHost) {
        logger.debug(ApacheConstants.APACHE_CREATING_CONFIG);
        final RequestConfig.Builder configBuilder = RequestConfig.custom();

        if (httpProxyHost != null) {
            logger.debug(String.format(ApacheConstants.APACHE_ADDING_PROXY, httpProxyHost));
            configBuilder.setProxy(httpProxyHost);
        }

        RequestConfig createdConfig = configBuilder.build();
        logger.debug(String.format(ApacheConstants.APACHE_CONFIG_CREATION, createdConfig));

        return createdConfig;
    }

    /**
     * Constructs a new {@link HttpHost} object based on string target url.
     *
     * @param url     Valid string url address
     * @param isProxy if the host is proxy or not, it determines if protocol will be inserted
     * @return The HttpHost object
     * @throws MalformedURLException    if can't create URL object from string url
     * @throws IllegalArgumentException when {@code url} is null or empty
     */
    public static HttpHost getHttpHost(final String url, final boolean isProxy)
            throws MalformedURLException, IllegalArgumentException {
        logger.debug(ApacheConstants.APACHE_CREATING_HOST);

        if (url == null || url.isEmpty()) {
            final String message = String.format(ApacheConstants.APACHE_INVALID_URL,
                    url);
            logger.error(message);
            throw new IllegalArgumentException(message);
        }

        String protocol, domain;
        Integer port;

        try {
            final URL urlObject = new URL(url);
            protocol = urlObject.getProtocol();
            domain = urlObject.getHost();
            port = urlObject.getPort();
        } catch (MalformedURLException e) {
            logger.error(String.format(ApacheConstants.APACHE_MALFORMED_URL, getHostType(isProxy), url));
            throw e;
        }

        final HttpHost createdHost;
        if (isProxy) {
            createdHost = new HttpHost(domain, port);
        } else {
            createdHost = new HttpHost(domain, port, protocol);
        }

        final String protocolName = isProxy ? ApacheConstants.APACHE_NO_PROTOCOL : protocol;

        logger.debug(String.format(ApacheConstants.APACHE_HOST_CREATED,
                getHostType(isProxy), domain, port, protocolName, url));

        return createdHost;
    }

    /**
     * Constructs a readable string for the purposes of logging
     *
     * @param isProxy if the host type is a proxy or not
     * @return The host type string
     */
    private static String getHostType(final boolean isProxy) {
        return isProxy ? ApacheConstants.APACHE_PROXIED : ApacheConstants.APACHE_TARGET;
    }


    /**
     * Constructs a new {@link HttpRequestBase} object based on parameters.
     *
     * @param path   - Url from target host which will be used
     * @param method - HTTP method - {@link HttpMethod} which will be used
     * @param body   - Body like XML or JSON for POST or PUT requests
     * @return The HttpRequestBase object
     * @throws IllegalArgumentException when {@code method} is unknown
     */
    public static HttpRequestBase getRequest(@Nullable String path, final HttpMethod method, @Nullable HttpEntity body)
            throws IllegalArgumentException {
        logger.debug(ApacheConstants.APACHE_CREATING_REQUEST);
        if (path == null || path.isEmpty()) {
            logger.debug(ApacheConstants.APACHE_PATH_IS_EMPTY);
            path = ApacheConstants.APACHE_BACK_SLASH;
        }

        final HttpRequestBase createdRequest;
        switch (method) {
            case GET:
                createdRequest = new HttpGet(path);
                break;
            case POST:
                createdRequest = new HttpPost(path);
                body = RequestSupportUtils.validateAndReturnHttpEntity(body);
                logger.debug(ApacheConstants.APACHE_ADDING_ENTITY, body);
                ((HttpPost) createdRequest).setEntity(body);
                break;
            default:
                final String errorMessage = ApacheConstants.APACHE_CANT_CREATE_REQUEST + method;
                logger.error(errorMessage);
                throw new IllegalArgumentException(errorMessage);
        }

        logger.debug(String.format(ApacheConstants.APACHE_REQUEST_CREATED, method, createdRequest, path,
                body));

        return createdRequest;
    }

    /**
     * Constructs a new {@link CredentialsProvider} based on parameters.
     *
     * @param httpTargetHost - the host which will be inserted into credentials provider
     * @param httpUsername   - username for auth on target host
     * @param httpPassword   - password for auth on target host
     * @param httpProxyHost  - http proxy host which will be inserted into credentials provider
     * @param proxyUsername  - proxy username for client auth
     * @param proxyPassword  - proxy password for client auth
     * @return The CredentialsProvider object if it has any credentials or null.
     */
    public static CredentialsProvider getCredentialsProvider(final HttpHost httpTargetHost,
                                                             @Nullable final String httpUsername,
                                                             @Nullable final String httpPassword, @Nullable final HttpHost httpProxyHost,
                                                             @Nullable final String proxyUsername, @Nullable final String proxyPassword) {
        logger.debug(ApacheConstants.APACHE_CREATING_CREDENTIALS_PROVIDER);
        if (httpUsername == null && httpPassword == null
                && (httpProxyHost == null || proxyUsername == null)) {
            logger.debug(ApacheConstants.APACHE_NO_AUTH_CREDS);
            return null;
        }

        final CredentialsProvider authorizationProvider = new BasicCredentialsProvider();

        setCredentialsIntoCredentialsProvider(authorizationProvider, httpTargetHost, httpUsername, httpPassword);

        if (httpProxyHost != null) {
            setCredentialsIntoCredentialsProvider(authorizationProvider, httpProxyHost, proxyUsername, proxyPassword);
        }

        logger.debug(String.format(ApacheConstants.APACHE_AUTHORIZATION_PROVIDER_CREATED, authorizationProvider));

        return authorizationProvider;
    }

    /**
     * Inserts the host into the provider with the passed credentials.
     *
     * @param credentialsProvider - valid CredentialsProvider object
     * @param httpHost            - http host which will be inserted as highest priority into auth cache
     * @param username            - username for client auth
     * @param password            - password for client auth
     */
    private static void setCredentialsIntoCredentialsProvider(CredentialsProvider credentialsProvider,
                                                             HttpHost httpHost, String username, String password) {

        if (username == null || password == null) {
            logger.debug(String.format(ApacheConstants.APACHE_CANT_SET_NOT_AUTHORIZED_HOST,
                    httpHost));
            return;
        }

        credentialsProvider.setCredentials(new AuthScope(httpHost), new UsernamePasswordCredentials(username, password));
        logger.debug(String.format(ApacheConstants.APACHE_AUTHORIZATION_CREDENTIALS_ADD, httpHost,
                username));
    }

    /**
     * Constructs a new {@link HttpClientContext} object and injects passed parameters into it.
     *
     * @param authCache  if auth caching fails for some reason, check passed parameters and
     *                   code that is building the AuthCache object
     * @param httpCreds  if auth doesn't work for some reason, check passed parameters and
     *                   code that is building the CredentialsProvider object
     * @param httpConfig if something goes wrong with connection like extreme load times,
     *                   check passed parameters and code that is building the RequestConfig object
     * @return The HttpClientContext object with the non-null parameters set.
     */
    public static HttpClientContext getHttpClientContext(@Nullable final AuthCache authCache,
                                                         @Nullable final CredentialsProvider httpCreds, @Nullable final RequestConfig httpConfig) {
        logger.debug(ApacheConstants.APACHE_CREATING_CLIENT_CONTEXT);
        final HttpClientContext localContext = HttpClientContext.create();

        if (authCache != null) {
            logger.debug(ApacheConstants.APACHE_ADDING_AUTH_CACHE + authCache);
            localContext.setAuthCache(authCache);
        }
        if (httpCreds != null) {
            logger.debug(ApacheConstants.APACHE_ADDING_CREDENTIALS_PROVIDER + httpCreds);
            localContext.setCredentialsProvider(httpCreds);
        }
        if (httpConfig != null) {
            logger.debug(ApacheConstants.APACHE_ADDING_REQUEST_CONFIG + httpConfig);
            localContext.setRequestConfig(httpConfig);
        }

        logger.debug(ApacheConstants.APACHE_CREATED_CONTEXT + localContext);
        return localContext;
    }

    /**
     * Constructs a new {@link AuthCache} object based on parameters.
     *
     * @param httpTargetHost - target host from which the request will be made into AuthCache
     * @return The AuthCache object
     */
    public static AuthCache getAuthCache(HttpHost httpTargetHost) {
        logger.debug(ApacheConstants.APACHE_CREATING_AUTH_CACHE);

        final AuthCache authCache = new BasicAuthCache();
        authCache.put(httpTargetHost, new BasicScheme());

        logger.debug(ApacheConstants.APACHE_CREATED_AUTH_CACHE + authCache);

        return authCache;
    }
}
