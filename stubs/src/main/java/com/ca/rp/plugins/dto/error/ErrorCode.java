// Stand-in for the calling server's DTO library (not served by any registry here): only the
// members this plug-in calls.
package com.ca.rp.plugins.dto.error;

public enum ErrorCode {
    UNEXPECTED
}
