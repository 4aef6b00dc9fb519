/*
 * Plain class holding one Int index; equals is identity, not value-based.
 */
package com.solveno.im.data

class PageChangedEvent(val index:Int)
