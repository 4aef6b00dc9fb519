/*
 * Data class holding a Long cid and a boolean isVideo flag.
 */
package com.solveno.im.data

data class OnCallMessageClickEvent(val cid:Long,val isVideo:Boolean)
