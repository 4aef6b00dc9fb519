/*
 * Field-less marker class; only its type carries meaning.
 */
package com.solveno.im.data

class RefreshNumber()
