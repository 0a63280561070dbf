/*
 * Two tag strings that a caller compares a check result against.
 */
package com.obsavel.VsCommunity.Api;

/**
 * Answers of the video address check.
 */
public class VSCommunityConfig {
    public static final String CheckInstagramVideoPlayUrlOKTag = "CheckVideoPlayUrlOK";
    public static final String CheckInstagramVideoPlayUrlErrorTag = "CheckVideoPlayUrlError";
}
