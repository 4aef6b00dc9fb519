package com.solveno.im.ui.widget

/**
 * EventBus event posted after a payment, so the views showing the bean balance reload it.
 */
class MyBeansChange
