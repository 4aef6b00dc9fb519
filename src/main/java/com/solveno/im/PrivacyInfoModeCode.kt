/*
 * Adds one immutable Int, privacyInfoMode, to BaseRequestModel; equals ignores inherited state.
 */
package com.solveno.im

data class PrivacyInfoModeCode (
	val privacyInfoMode: Int
) : BaseRequestModel()
