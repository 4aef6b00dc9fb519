package com.solveno.im.data

/**
 * The backend API; every request of the app goes through this proxy.
 */
fun userService(): User = HTTPClient.create(User::class.java)
