package com.solveno.im.data

/**
 * Empty marker class; equality is identity since it is not a data class.
 */
class ShowTips()
