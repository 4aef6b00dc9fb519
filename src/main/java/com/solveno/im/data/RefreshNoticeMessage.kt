/*
 * Marker class with no state; equality falls back to identity.
 */
package com.solveno.im.data

class RefreshNoticeMessage()
