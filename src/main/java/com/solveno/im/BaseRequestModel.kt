/*
 * Base for request models; each instance carries a Head, built by default unless supplied.
 */
package com.solveno.im

open class BaseRequestModel(
    val head: Head = Head()
)
