package com.solveno.im.data

/**
 * Posted after a friend was deleted, so screens showing that friend close.
 */
class DeleteFriendFinishEvent()
