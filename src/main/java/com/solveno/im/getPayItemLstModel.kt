/*
 * Request model whose only field, deviceType, defaults to the string "android".
 */
package com.solveno.im

data class getPayItemLstModel(
    val deviceType : String="android"
) : BaseRequestModel(){
}
