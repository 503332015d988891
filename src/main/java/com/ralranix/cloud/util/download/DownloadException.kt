/*
 * Error subtype whose message reaches listeners when a download fails.
 */
package com.ralranix.cloud.util.download

class DownloadException(override val message: String) : Error()
