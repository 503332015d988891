package com.ralranix.agri.operation.session.exception

/** Received bytes are not a valid frame (bad prefix, bad length). */
class CommandParseException(message: String) : RuntimeException(message)
