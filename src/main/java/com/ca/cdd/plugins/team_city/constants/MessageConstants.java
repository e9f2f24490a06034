/*
 * Gathers worknote texts, status and state labels, HTTP header names and values, and log messages
 * for the TeamCity plugin. Templates containing %s are meant for String.format. The worknote texts
 * carry HTML markup, such as line breaks and a link that opens the build page in a new tab.
 */
package com.ca.cdd.plugins.team_city.constants;

/**
 * Class contains messages and their status codes
 */
public class MessageConstants {
    // Messages for worknote
    public static final String MALFORMED_URL = "Malformed Team City server URL: ";
    public static final String REQUEST_EXCEPTION = "Request failed due to reason: %s";
    /**
     * Takes four arguments in order: the build id, the status, the message, and the build page URL
     * placed in the href.
     */
    public static final String FINISHED_BUILD = "Build with id: [%s] finished with status: [%s] and message: [%s]." +
            "<br/><br/><a href=\"%s\" target=\"_blank\">Open build page in new tab</a>";
    /**
     * Like FINISHED_BUILD but without the status: it takes three arguments, the build id, the
     * message and the build page URL.
     */
    public static final String STOPPED_BUILD = "Build with id: [%s] stopped with message: [%s]." +
            "<br/><br/><a href=\"%s\" target=\"_blank\">Open build page in new tab</a>";

    /**
     * These capitalized labels differ from the lowercase STATE_RUNNING and STATE_QUEUED values
     * further down, so the two sets cannot be used in place of each other in case-sensitive
     * comparisons.
     */
    public static final String STATUS_FINISHED = "Finished";
    public static final String STATUS_FAILED = "Failed";
    public static final String STATUS_RUNNING = "Running";
    public static final String DETAILED_RUNNING = "In progress";

    public static final String ACCEPT_HEADER_NAME = "Accept";
    public static final String ORIGIN_HEADER_NAME = "Origin";

    /**
     * Paired with ACCEPT_HEADER_NAME to ask the server for JSON responses.
     */
    public static final String ACCEPT_HEADER_VALUE = "application/json";

    public static final String STATE_RUNNING = "running";
    public static final String STATE_QUEUED = "queued";

    public static final String BUILD_STATUS_FAILURE = "FAILURE";
    public static final String STOP_BUILD_STATUS_TEXT = "Canceled";

    public static final String HREF_NOT_NULL = "BuildResponseDTO href string is not null, so inserting buildUrl into " +
            "execution context";
    public static final String HREF_IS_NULL = "BuildResponseDTO href string is null, so inserting buildUrl into " +
            "execution context";
    public static final String BUILD_STOPPED = "Build stopped";
    public static final String LOG_BUILD_STOP = "Stopping a build";
    public static final String LOG_BUILD_NOT_STARTED = "Build is not started yet";
    public static final String LOG_BUILD_STOPPING_STARTED = "Stopping a started build";
    public static final String BUILD_STOP_FAILURE = "Build stop failed, so TeamCity will end the build";

    /**
     * Same text as DefaultValues.ID_APPEND, but without the leading slash.
     */
    public static final String APPENDIX_ID = "id:";

    // Smart plugin logging
    public static final String CONNECT_START = "Executing connectivity-test method";
    /**
     * Takes one argument, the connectivity result as text.
     */
    public static final String CONNECT_RESULT = "Sending response to CDD: [%s]";
    public static final String BUILD_CANCEL = "Build has been cancelled";
    public static final String EMPTY_PARAMETERS = "Build parameters line from CDD is empty";
    public static final String RUN_BUILD_URL_CREATED = "Run build url created: ";
    public static final String STOP_BUILD_CREATED = "Stop build url created: ";
    public static final String STOPPING_RUNNING_BUILD = "Stopping running build with url: ";
    public static final String STOPPING_QUEUED_BUILD = "Stopping queued build with url: ";
    public static final String CHECKING_QUEUED_BUILD = "Checking what is queued: ";
    public static final String XML_CREATING_ERROR = "An error occurred while creating XML request body";
}
