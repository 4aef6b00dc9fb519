/*
 * Data class with a single boolean telling whether the network is connected.
 */
package com.solveno.im.data

data class NetworkChangeEvent(val connected:Boolean)
