package com.solveno.im.ui.widget

/**
 * A user mentioned with "@name" in the input: the user id, the name and where the mention stands
 * in the text (start of "@", index of the name's last character).
 */
class Person {
    var id: Long = 0
    var name: String = ""
    var startIndex: Int = 0
    var endIndex: Int = 0
}
