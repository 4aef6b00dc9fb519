package com.solveno.im.data

/**
 * Posted after a friend or chat relationship changed, so friend and chat lists reload.
 */
class AddFriendFinishEvent()
