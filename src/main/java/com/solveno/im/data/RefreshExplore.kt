/*
 * Marker class without fields; its type alone is the signal.
 */
package com.solveno.im.data

class RefreshExplore()
