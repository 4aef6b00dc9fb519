package com.solveno.im.data

/**
 * like is 1 when the article is now liked, count its new like count.
 */
class LikeChangedEvent(val like: Int, val count: Int)
