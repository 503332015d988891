/*
 * Empty marker class with no members or behavior of its own.
 */
package com.ralranix.nofly.model

class NoFlyCheckObject
