/*
 * Data class bundling a Message with the two string identifiers mid and cid.
 */
package com.solveno.im.data

import com.solveno.im.data.model.Message

data class MessageWithDraw(val mid:String,val cid:String,val message: Message)
