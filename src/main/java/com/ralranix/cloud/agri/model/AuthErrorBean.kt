package com.ralranix.cloud.agri.model

/**
 * Auth Error Bean
 *
 * @property status
 * @property message
 * @constructor Create empty Auth error bean
 */
data class AuthErrorBean(val status: Int, val message: String)
