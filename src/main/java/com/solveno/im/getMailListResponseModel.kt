/*
 * Response model pairing an integer unreadCount with a mutable list of MailBoxVos.
 */
package com.solveno.im

data class getMailListResponseModel(
    var unreadCount:Int,var mailBoxVos : MutableList<MailBoxVos>
): BaseResponseModel() {
}
