package com.solveno.im.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import com.orhanobut.hawk.Hawk
import com.solveno.im.ContactModel
import com.solveno.im.UploadContactRequest
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService

/**
 * Phone contacts as the add-friends screen lists them, and their upload (/account/addPhones) so the
 * server can tell which users are in the phone book.
 */
object ContactUtils {
    data class MyContacts(val name: String, val phone: String)

    /** The contacts provider's phone numbers (digits only) with their names; empty without READ_CONTACTS. */
    fun getContacts(context: Context): List<MyContacts> {
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return emptyList()
        val phone = ContactsContract.CommonDataKinds.Phone.NUMBER
        val name = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        val list = ArrayList<MyContacts>()
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(name, phone), null, null, null)?.use {
            while (it.moveToNext()) {
                list.add(MyContacts(it.getString(0) ?: "", (it.getString(1) ?: "").filter(Char::isDigit)))
            }
        }
        return list
    }

    /** Uploads the contacts unless the user turned the upload off (STOP_UPLOAD_CONTACTS). */
    fun uploadContacts(context: Context) {
        if (Hawk.get<Boolean>(Keys.STOP_UPLOAD_CONTACTS.toString()) == true) return
        val phones = getContacts(context).mapNotNull { c -> c.phone.toLongOrNull()?.let { ContactModel(it, c.name) } }
        if (phones.isEmpty()) return
        userService().uploadContacts(UploadContactRequest(phones)).compose(mainCompose()).subscribe(HTTPCallback({}, {}))
    }
}
