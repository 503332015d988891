package com.ralranix.cloud.exception

import java.io.IOException

/**
 * The local clock differs too far from the server's, so the server rejects the signed request.
 */
class ClientTimeException(message: String = "client time out of date") : IOException(message)
