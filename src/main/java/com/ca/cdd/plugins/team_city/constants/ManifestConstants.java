/*
 * Names the keys read from the plugin's properties (URL, credentials, build configuration id,
 * parameters, branch, comments and the any-SSL flag) and the keys used in the execution context
 * map.
 */
package com.ca.cdd.plugins.team_city.constants;

/**
 * Manifest parameters related constants
 */
public class ManifestConstants {

    public static final String MANIFEST_URL = "URL";
    public static final String MANIFEST_USERNAME = "username";
    public static final String MANIFEST_PASSWORD = "password";
    public static final String MANIFEST_BUILD_CONFIG_ID = "build_config_id";
    public static final String MANIFEST_BUILD_PARAMETERS = "parameters";
    public static final String MANIFEST_BUILD_BRANCH_NAME = "branchName";
    public static final String MANIFEST_BUILD_COMMENTS = "comments";
    public static final String MANIFEST_ALLOW_ANY_SSL = "allowAnySslConnection";

    /**
     * These are keys for the execution context map and are separate from the manifest property
     * names above.
     */
    public static final String EXECUTION_CONTEXT_REQUEST_COUNTER = "REQUEST_COUNTER";
    public static final String EXECUTION_CONTEXT_BUILD_URL = "BUILD_URL";

    public static final String EXECUTION_CONTEXT_BUILD_NUMBER = "BUILD_NUMBER";
}
