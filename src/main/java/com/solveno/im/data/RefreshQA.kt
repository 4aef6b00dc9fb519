/*
 * Empty marker class; each instance is distinct under equals.
 */
package com.solveno.im.data

class RefreshQA()
