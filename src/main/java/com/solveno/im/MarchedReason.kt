/*
 * Pairs a fixed recommendTitle with a recommendContent that can be reassigned.
 */
package com.solveno.im

data class MarchedReason (
	val recommendTitle: String,
	var recommendContent: String
)
