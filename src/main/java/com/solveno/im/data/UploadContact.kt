/*
 * Marker class with no constructor parameters or fields at all.
 */
package com.solveno.im.data

class UploadContact
