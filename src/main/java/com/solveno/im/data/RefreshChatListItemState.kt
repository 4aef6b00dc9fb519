/*
 * Empty marker class; instances differ only by identity, not by value.
 */
package com.solveno.im.data

class RefreshChatListItemState()
