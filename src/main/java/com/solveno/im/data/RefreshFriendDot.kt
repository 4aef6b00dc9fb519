/*
 * Empty marker class whose only information is its type.
 */
package com.solveno.im.data

class RefreshFriendDot()
