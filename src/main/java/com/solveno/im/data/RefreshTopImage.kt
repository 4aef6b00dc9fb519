/*
 * Plain class holding a reassignable reference to an ArrayList of strings.
 */
package com.solveno.im.data

class RefreshTopImage(var list:java.util.ArrayList<String>)
