/*
 * Holds an ArrayList of strings in a BaseRequestModel subtype; the constructor stores the list
 * reference, so the caller's later changes show through.
 */
package com.solveno.im

data class saveMyPhotosModel(
    val myPhotos:ArrayList<String>

) : BaseRequestModel()
