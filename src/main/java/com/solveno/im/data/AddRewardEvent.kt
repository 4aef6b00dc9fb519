package com.solveno.im.data

/**
 * Posted after a reward or threshold item was created, so the reward lists refresh.
 */
class AddRewardEvent()
