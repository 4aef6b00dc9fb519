package com.solveno.im

data class Items(var douNumStr: Int, var originPriceStr: String, var nowPriceStr: Int, var hasDiscount: Int)
