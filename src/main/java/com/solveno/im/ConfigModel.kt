/*
 * Holds one setting as a name, a string value and a description.
 */
package com.solveno.im

data class ConfigModel(
    val name: String,
    val value: String,
    val descr: String,
)
