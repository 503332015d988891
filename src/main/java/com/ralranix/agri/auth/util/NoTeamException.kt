/*
 * Declares NoTeamException, a plain Exception subtype with no message or fields.
 */
package com.ralranix.agri.auth.util

class NoTeamException : Exception()
