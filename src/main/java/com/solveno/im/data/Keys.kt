package com.solveno.im.data

/**
 * Hawk storage keys; each is stored under its own name (toString()).
 */
enum class Keys {
    USER_CENTER_INFO,
    USER_LOGIN_INFO,
    USER_INFO_PHONE,
    USER_INFO_FILL,
    FRIEND_LIST,
    FRIEND_REQ_LIST,
    FRIEND_ACTION,
    STRANGE_MESSAGE_DOT,
    STOP_UPLOAD_CONTACTS,
    PUSH_TOKEN,
    PUSH_HUAWEI_TOKEN,
    PUSH_XIAOMI_TOKEN,
    PUSH_OPPO_TOKEN
}
