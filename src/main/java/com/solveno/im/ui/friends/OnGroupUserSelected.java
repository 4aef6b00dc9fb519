/*
 * Callback interface that delivers a list of RoomUser objects in one call.
 */
package com.solveno.im.ui.friends;

import com.solveno.im.RoomUser;

import java.util.List;

public interface OnGroupUserSelected {
    void onGroupUserSelected(List<RoomUser> users);
}
