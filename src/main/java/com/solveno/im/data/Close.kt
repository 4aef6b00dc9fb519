package com.solveno.im.data

/**
 * Asks open chat and detail screens to close.
 */
class Close()
