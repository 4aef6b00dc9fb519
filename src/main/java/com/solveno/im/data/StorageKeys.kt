/*
 * Top-level string constant USER_AUTH whose value equals its own name.
 */
package com.solveno.im.data

val USER_AUTH = "USER_AUTH"
