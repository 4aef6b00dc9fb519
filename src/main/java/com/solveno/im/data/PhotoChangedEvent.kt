/*
 * Marker class without fields; each instance is distinct under equals.
 */
package com.solveno.im.data

class PhotoChangedEvent()
