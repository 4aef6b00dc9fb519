/*
 * Open IllegalArgumentException subclass that also carries a StatusModel beside its message.
 */
package com.solveno.im.data

import com.solveno.im.StatusModel

open class NetworkException(message: String?, val status: StatusModel) : IllegalArgumentException(message)
