package com.solveno.im

data class Items(var douNumStr: Int, var originPriceStr: String, var nowPriceStr: Int, var hasDiscount: Int) {
    /** Pay item id; null (absent) is paid as 0. */
    var id: Int? = null
    /** Picked in the recharge sheet (client state only). */
    var selected: Boolean = false
    val price: Int get() = nowPriceStr
    val douNum: Int get() = douNumStr
}
