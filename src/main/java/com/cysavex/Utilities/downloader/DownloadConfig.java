/*
 * Exposes the AppHelpers API base URL as an interface constant.
 */
package com.cysavex.Utilities.downloader;

import app.util.AppHelpers;

public interface DownloadConfig {
    String baseUrl = AppHelpers.API_BASE;
}
