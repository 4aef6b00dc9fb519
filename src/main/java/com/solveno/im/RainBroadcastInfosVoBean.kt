/*
 * Groups nested integer region lists with a MutableList of RainBroadcastInfosBean entries, so
 * holders can add or remove entries in place.
 */
package com.solveno.im

data class RainBroadcastInfosVoBean (
    var lstRegion: List<List<Int>>,
    var rainBroadcastInfos: MutableList<RainBroadcastInfosBean>
)
