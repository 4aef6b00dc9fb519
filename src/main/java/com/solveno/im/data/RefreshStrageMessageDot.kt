/*
 * Marker class with no fields; only its type distinguishes it.
 */
package com.solveno.im.data

class RefreshStrageMessageDot()
