package com.solveno.im.data

/**
 * Asks the voice-call complaint screen to close.
 */
class CloseSpeechComplaint()
