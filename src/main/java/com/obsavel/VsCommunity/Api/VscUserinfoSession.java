/*
 * Static holder that lasts as long as the process.
 */
package com.obsavel.VsCommunity.Api;

/**
 * The community session of this run: the id of its last login request.
 */
public class VscUserinfoSession {
    private static String loginRequestId;

    public static void setLoginRequestId(String requestId) {
        // Each call replaces the previous id.
        loginRequestId = requestId;
    }
}
