package com.solveno.im.data

/**
 * Posted when a password was reset, so the password screens close.
 */
class FindPasswordEvent()
