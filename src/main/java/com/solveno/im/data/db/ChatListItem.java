/*
 * Persists one row per conversation in the chat list, keyed by cid, with its content, read and
 * do-not-disturb state, draft and display flags, plus a few fields kept only in memory. Loading
 * the class runs doStaticInit, which saves a fixed built-in group friend. doStaticNoticeInit, when
 * called, makes sure a system-notice conversation row and its friend exist. The two fixed cids let
 * checkIsSystemChat and checkIsSystem tell these built-in conversations from real ones.
 */
package com.solveno.im.data.db;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.solveno.im.FriendModel;
import com.solveno.im.SolvenoApplication;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.pipeline.FriendManager;
import com.solveno.im.ui.chat.MessageCenter;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

@Table(database = ChatDatabase.class, name = "ChatListItem")
public class ChatListItem extends BaseModel implements Serializable {


    /**
     * Primary key: saving an item whose cid already exists updates that row instead of adding one.
     */
    @Column
    @PrimaryKey
    public long cid;
    @Column
    public String uuid;
    @Column
    public long fromUid;
    @Column
    public long friendUid;
    @Column
    public String fromResource;
    @Column
    //1: 单聊   2:群聊
    public int ctype = 1;
    @Column
    public int proto;
    @Column
    public int state;
    @Column
    public long createTime;
    @Column
    public String content;
    @Column
    public String mid;
    @Column
    public long updateTime;
    @Column
    public int readState = 0;
    @Column
    //是否免打扰 ,(0否,1是)
    public int disturb = 0;
    @Column
    public int hideLocal = 0;
    @Column
    public String burn;

    //草稿
    @Column
    public String draft = "";

    //@ 的人
    @Column
    public String atPerson = "";

    //空间模式，默认为1
    @Column
    public int spaceMode = 1;

    @Column
    public String isopen = "";

    @Column
    public String reward = "";

    //是否匿名
    @Column
    public int isAnony;

    //以下字段不入库
    public FriendModel friendModel;
    public int dayType = 0;
    public String dayStr = "";

    public ChatListItem() {
        super();
    }

    /** "Hidden" is the hideLocal column. */
    public int getHidden() {
        return hideLocal;
    }

    public void setHidden(int hidden) {
        hideLocal = hidden;
    }

    /**
     * Fixed cids for the two built-in conversations; they also serve as fid and id of the matching
     * static FriendModels.
     */
    public static long STATIC_CID = 88888888L;
    public static long STATIC_CID_SYSTEM = 88888889L;
    public static FriendModel STATIC_FRIEND = null;
    public static FriendModel STATIC_SYSTEM_FRIEND = null;

    static {
        // Runs on first use of the class. SolvenoApplication.getContext() must already return a
        // context and FriendModel.save() must be able to write before ChatListItem is touched.
        doStaticInit();
    }

    public static void doStaticInit() {
        STATIC_FRIEND = new FriendModel();
        STATIC_FRIEND.setFid(STATIC_CID);
        STATIC_FRIEND.setNick("示例小组");
        STATIC_FRIEND.setNoteNick("示例小组");
        STATIC_FRIEND.setId(STATIC_CID);
        Uri image = Uri.parse("android.resource://" + SolvenoApplication.getContext().getPackageName()
                + "/2131231514");
        STATIC_FRIEND.setHeadImg(image.toString());
        STATIC_FRIEND.save();
    }

    /**
     * 初始化系统推送消息
     */
    public static void doStaticNoticeInit() {
        // Only the conversation row is created once. The system friend below is rebuilt and saved
        // on every call, so repeated calls refresh it without adding a second conversation row.
        ChatListItem chatNotice = FriendManager.INSTANCE.findChatListItemByFriendId(STATIC_CID_SYSTEM);
        if (chatNotice == null) {
            chatNotice = new ChatListItem();
            chatNotice.cid = STATIC_CID_SYSTEM;
            chatNotice.friendUid = STATIC_CID_SYSTEM;
            // The new notice row starts at proto -2 and readState 1, with content as the JSON form
            // of a ServerTextContent; friendModel is not saved with it.
            chatNotice.proto = -2;
            chatNotice.readState = 1;
            chatNotice.friendModel = STATIC_SYSTEM_FRIEND;
            chatNotice.updateTime = System.currentTimeMillis();
            Message.ServerTextContent content = new Message.ServerTextContent("系统消息");
            chatNotice.content = JSON.toJSONString(content);
            chatNotice.save();
        }
        STATIC_SYSTEM_FRIEND = new FriendModel();
        STATIC_SYSTEM_FRIEND.setFid(STATIC_CID_SYSTEM);
        STATIC_SYSTEM_FRIEND.setNick("系统消息");
        STATIC_SYSTEM_FRIEND.setNoteNick("系统消息");
        STATIC_SYSTEM_FRIEND.setId(STATIC_CID_SYSTEM);
        Uri image = Uri.parse("android.resource://" + SolvenoApplication.getContext().getPackageName()
                + "/2131231514");
        STATIC_SYSTEM_FRIEND.setHeadImg(image.toString());
        STATIC_SYSTEM_FRIEND.save();
    }

    public boolean isGroupChat() {
        return this.ctype == 2;
    }

    public void doFriendInit() {
        // Takes disturb from the friend record for friendUid; when no friend is found, the current
        // value stays.
        FriendModel model = MessageCenter.INSTANCE.findFriendModel(friendUid);
        if (model != null) {
            disturb = model.getDisturb();
        }
    }

    public void setReadState(int state) {
        this.readState = state;
    }

    public boolean checkIsSystemChat() {
        return this.cid == STATIC_CID || this.cid == STATIC_CID_SYSTEM;
    }

    public boolean checkIsSystem() {
        // Matches only STATIC_CID, so the system-notice conversation (STATIC_CID_SYSTEM) returns
        // false here but true in checkIsSystemChat.
        return this.cid == STATIC_CID;
    }

}
