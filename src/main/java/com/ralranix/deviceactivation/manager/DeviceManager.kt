/*
 * Declares a class with no members, constructor or behaviour.
 */
package com.ralranix.deviceactivation.manager

class DeviceManager
