/*
 * Request model holding a single sosPwd string that cannot change after construction.
 */
package com.solveno.im

data class SOSCode(val sosPwd: String) : BaseRequestModel()
