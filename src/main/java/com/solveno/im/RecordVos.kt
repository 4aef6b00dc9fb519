/*
 * Data holder pairing one ThresholdRecord with one AccountVo, both reassignable.
 */
package com.solveno.im

data class RecordVos(
        var thresholdRecord: ThresholdRecord, var accountVo: AccountVo
)
