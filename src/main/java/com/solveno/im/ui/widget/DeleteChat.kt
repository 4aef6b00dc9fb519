package com.solveno.im.ui.widget

/**
 * EventBus event: the chats with these cids were deleted and leave the chat lists.
 */
class DeleteChat(val cids: HashSet<Long>)
