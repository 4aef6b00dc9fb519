/*
 * Request model sending a longitude and latitude pair as doubles.
 */
package com.solveno.im

data class LocationFriendRequest(val longitude: Double, val latitude: Double) : BaseRequestModel()
