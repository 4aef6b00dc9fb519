/*
 * Field-less marker class; every constructed instance is distinct under equals.
 */
package com.solveno.im.data

class RefreshFollow()
