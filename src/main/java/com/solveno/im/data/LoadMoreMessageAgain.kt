package com.solveno.im.data

/**
 * Asks the chat screen of cid to repeat its page request.
 */
class LoadMoreMessageAgain(val cid: Long)
