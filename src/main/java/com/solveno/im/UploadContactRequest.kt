/*
 * Request model carrying a read-only list of ContactModel entries named phones.
 */
package com.solveno.im

data class UploadContactRequest(val phones:List<ContactModel>):BaseRequestModel()
