/*
 * Collects default values and fixed strings for the TeamCity REST calls: endpoint paths, a build
 * cancel request body, placeholder text, and XML tag and attribute names.
 */
package com.ca.cdd.plugins.team_city.constants;

public class DefaultValues {
    public static final int DEFAULT_DELAY_TILL_NEXT_POLL = 2500;
    public static final String DEFAULT_EXECUTION_PROGRESS = "0";
    /**
     * Every endpoint path below is built on this prefix, so BUILD_URL is
     * "/httpAuth/app/rest/buildQueue" and STOP_BUILD_URL is "/httpAuth/app/rest/builds"; changing
     * it moves all of them at once.
     */
    public static final String BUILD_APPENDER = "/httpAuth/app/rest/";
    public static final String BUILD_URL = BUILD_APPENDER + "buildQueue";
    public static final String BUILD_INFO_URL = BUILD_APPENDER + "buildTypes";
    public static final String STOP_BUILD_URL = BUILD_APPENDER + "builds";
    public static final String SERVER_URL = BUILD_APPENDER + "server";
    /**
     * Appending this and an id to a path gives forms such as "/httpAuth/app/rest/builds/id:42".
     */
    public static final String ID_APPEND = "/id:";
    public static final String ID_CHECK = "\"id\":";
    public static final String STOP_BUILD_ENTITY_BODY = "<buildCancelRequest comment='Stopping by user request from CDDirector' readdIntoQueue='false' />";
    public static final String DEFAULT_PROJECT = "Default";
    public static final String EMPTY_VALUE = "<i>PARAMETER_NOT_DEFINED</i>";

    // XML-specific tags
    public static final String BUILD_TAG = "build";
    public static final String BUILD_TYPE_TAG = "buildType";
    public static final String COMMENT_TAG = "comment";
    public static final String TEXT_TAG = "text";
    public static final String ID_ATTRIBUTE = "id";
    public static final String PROPERTIES_TAG = "properties";
    public static final String PROPERTY_TAG = "property";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String VALUE_ATTRIBUTE = "value";
    public static final String BRANCH_NAME_ATTRIBUTE = "branchName";
}
