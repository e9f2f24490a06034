/*
 * Holds the log message templates and fixed strings used while setting up Apache HTTP client
 * requests: building the target or proxy host, the request, the request config, the credentials
 * provider, the auth cache and the client context. Templates that contain %s are filled through
 * String.format, so the arguments passed must match the number of placeholders in each one. The
 * class is final and has a private constructor, so it serves only as a holder for constants.
 */
package com.ca.cdd.plugins.team_city.constants;

/**
 * Constants for the Apache HTTP client
 */
public final class ApacheConstants {
    public static final String SUPPORT_DEFAULT_CHARSET = "UTF-8";
    /**
     * Refers forward to SUPPORT_EMPTY_JSON by its qualified name, which Java allows. Both are
     * compile-time constant strings, so the text is folded at compile time and ends in "{}" rather
     * than picking up null.
     */
    public static final String SUPPORT_NULL_ENTITY = "Entity is null, so returning empty json: " +
            "\"" + ApacheConstants.SUPPORT_EMPTY_JSON + "\"";
    public static final String SUPPORT_EMPTY_JSON = "{}";
    public static final String RESPONSE_BODY = "Response body: [%s]";
    public static final String APACHE_MALFORMED_URL = "%s url [%s] is malformed, can't create host from it.";
    /**
     * Takes five arguments in order: a leading word, then the domain, port, protocol and the
     * source string.
     */
    public static final String APACHE_HOST_CREATED = "%s HttpHost created with domain: [%s], port: [%s], " +
            "protocol: [%s], from: [%s]";
    /**
     * Takes four arguments: the method, a value shown in parentheses, the source, and the body.
     */
    public static final String APACHE_REQUEST_CREATED = "Created %s request (%s) from [%s] with body: [%s]";
    public static final String APACHE_AUTHORIZATION_CREDENTIALS_ADD = "Adding authorization credentials for [%s] " +
            "host with username [%s]";
    public static final String APACHE_ADDING_PROXY = "Adding a proxy in config: [%s]";
    public static final String APACHE_AUTHORIZATION_PROVIDER_CREATED = "Authorization provider created: [%s]";
    public static final String APACHE_PROVIDER_INSERTION = "Credentials not null, so inserting credentials provider " +
            "into CloseableHttpClient.";
    public static final String APACHE_CLIENT_CREATION = "Created HttpClient: [%s]";
    public static final String APACHE_CONFIG_CREATION = "Created RequestConfig: [%s]";
    public static final String APACHE_POLICY = "Setting policy \"TRUST ALL HOSTS AND CERTS\" in the HttpClient";
    public static final String APACHE_ERROR_SSL = "Error while making SSL context.";
    public static final String APACHE_CREATING_CLIENT = "Creating CloseableHttpClient.";
    public static final String APACHE_CREATING_CONFIG = "Creating RequestConfig.";
    public static final String APACHE_CREATING_HOST = "Creating HttpHost.";
    public static final String APACHE_CREATING_REQUEST = "Creating HttpRequestBase.";
    public static final String APACHE_CREATING_CREDENTIALS_PROVIDER = "Creating CredentialsProvider.";
    public static final String APACHE_CREATING_CLIENT_CONTEXT = "Creating HttpClientContext.";
    public static final String APACHE_CREATING_AUTH_CACHE = "Creating AuthCache.";
    public static final String APACHE_INVALID_URL = "Invalid empty or null url: [%s], " +
            "please check the endpointProperties.";
    public static final String APACHE_PROXIED = "Proxied";
    public static final String APACHE_TARGET = "Target";
    public static final String APACHE_NO_PROTOCOL = "NO_PROTOCOL";
    public static final String APACHE_PATH_IS_EMPTY = "Path is null or empty, so making request to: \"/\"";
    public static final String APACHE_BACK_SLASH = "/";
    public static final String APACHE_CANT_CREATE_REQUEST = "Can't create request with unknown method: ";
    public static final String APACHE_NO_AUTH_CREDS = "Request have no authentication credentials, " +
            "no credentials provider will be needed";
    /**
     * These templates end with ": " and have no placeholder, so the object is appended by string
     * concatenation rather than through String.format.
     */
    public static final String APACHE_ADDING_ENTITY = "Adding a HttpEntity to the request: ";
    public static final String APACHE_ADDING_AUTH_CACHE = "Adding AuthCache to HttpClientContext: ";
    public static final String APACHE_ADDING_CREDENTIALS_PROVIDER = "Adding CredentialsProvider to HttpClientContext: ";
    public static final String APACHE_ADDING_REQUEST_CONFIG = "Adding RequestConfig to HttpClientContext: ";
    public static final String APACHE_CREATED_CONTEXT = "Created HttpClientContext: ";
    public static final String APACHE_CREATED_AUTH_CACHE = "Created AuthCache: ";
    /**
     * Takes one argument, the host; the message says that a host with empty auth credentials is
     * not put into the credentials provider.
     */
    public static final String APACHE_CANT_SET_NOT_AUTHORIZED_HOST = "Can't set a host: [%s] into credentials provider - " +
            "it's has empty auth credentials.";

    /**
     * Private so the constants holder cannot be instantiated.
     */
    private ApacheConstants() {
    }
}
