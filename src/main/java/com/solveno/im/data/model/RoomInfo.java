/*
 * Group record built from a RoomInfoResponse and stored through RoomInfo_Table. Its image and user
 * lists sit in small holder classes so each can be stored as a single column.
 * createFromRoomInfoResponse fills every field. amILeader and removeRoomUser then read or change
 * the member list in users.users, and getHeadImgs reads the image list.
 */
package com.solveno.im.data.model;

import com.solveno.im.RoomInfoResponse;
import com.solveno.im.RoomUser;
import com.solveno.im.ui.user.UserCache;

import java.util.List;

/**
 * 群信息实体
 */
public class RoomInfo {

    public Long rid;
    public String notice;
    public String remarks;
    public String name;
    public int count;
    public int maxUsers;
    public long createTime;

    /**
     * 群图片
     */
    public RoomInfoImages images;

    /**
     * 群成员
     */
    public RoomInfoUsers users;

    /**
     * Copies the scalar fields and places the response's lists in new holders, so images and users
     * are non-null on the result; the inner lists are whatever the getters return.
     */
    public static RoomInfo createFromRoomInfoResponse(RoomInfoResponse response) {
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.rid = response.getRid();
        roomInfo.notice = response.getNotice();
        roomInfo.remarks = response.getRemarks();
        roomInfo.name = response.getName();
        roomInfo.count = response.getCount();
        roomInfo.maxUsers = response.getMaxUsers();
        roomInfo.createTime = response.getCreateTime();

        roomInfo.images = new RoomInfoImages();
        roomInfo.images.images = response.getImages();

        roomInfo.users = new RoomInfoUsers();
        roomInfo.users.users = response.getUsers();
        return roomInfo;
    }

    /**
     * 我是不是群主（role 为 1）
     */
    public boolean amILeader() {
        if (users == null || users.users == null) {
            return false;
        }
        for (RoomUser user : users.users) {
            // The cached id is parsed once per member, so a non-numeric id makes Long.parseLong
            // throw. A match whose role is not 1 just keeps looping.
            if (user.getUid() == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                if (user.getRole() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeRoomUser(long uid) {
        if (users.users == null) {
            return;
        }
        // The loop does not stop at a match, so with duplicate uids only the last is removed. With
        // no match, remove(null) drops nothing from a list holding no nulls.
        RoomUser deleUser = null;
        for (RoomUser user : users.users) {
            if (user.getUid() == uid) {
                deleUser = user;
            }
        }
        users.users.remove(deleUser);
    }

    /** The group id. */
    public Long getCic() {
        return rid;
    }

    /** The avatars shown for the group, not stored. */
    public List<String> groupAvatars;

    /** The group's images, shown as its avatar. */
    public List<String> getHeadImgs() {
        return images == null ? null : images.images;
    }

    public static class RoomInfoImages {
        public List<String> images;
    }

    public static class RoomInfoUsers {
        public List<RoomUser> users;
    }
}
