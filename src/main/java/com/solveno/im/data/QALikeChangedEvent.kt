/*
 * Plain class holding the Int values like, count and id, without data-class equality.
 */
package com.solveno.im.data

class QALikeChangedEvent (val like:Int,val count:Int,val id:Int)
