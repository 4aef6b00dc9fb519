/*
 * Wraps a single read-only phone string as a BaseRequestModel subclass.
 */
package com.solveno.im

data class AccountVerCode (val phone : String ) : BaseRequestModel()
