/*
 * Field-less marker class; only its type carries meaning, and equality is identity.
 */
package com.solveno.im.data

class RefreshChatList()
