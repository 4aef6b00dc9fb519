/*
 * Adds one immutable privacyPwd string to BaseRequestModel; equals ignores inherited state.
 */
package com.solveno.im

data class PrivacyCode(
	val privacyPwd: String
) : BaseRequestModel()
