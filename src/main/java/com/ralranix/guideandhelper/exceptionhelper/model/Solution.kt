/*
 * Serializable answer record with a message, string code, cause and ordered steps, all defaulting
 * to empty.
 */
package com.ralranix.guideandhelper.exceptionhelper.model

import java.io.Serializable
import java.util.LinkedList

data class Solution(val message:String="",val code:String="",val cause:String="",val solution:LinkedList<String> = LinkedList()):Serializable
