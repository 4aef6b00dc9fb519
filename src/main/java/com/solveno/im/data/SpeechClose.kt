package com.solveno.im.data

/**
 * Marker class with no state; only its type carries meaning.
 */
class SpeechClose()
