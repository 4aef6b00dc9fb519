/*
 * Holds the users mentioned with @ in one message, plus that message's text; the list starts
 * empty.
 */
package com.solveno.im.data.model;

import com.solveno.im.RoomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中@信息。atUids是被@的人，text 是当前消息的文本。
 */
public class MessageAT {
    //被AT的用户
    public List<RoomUser> atUids = new ArrayList<RoomUser>();
    public String text;


}
