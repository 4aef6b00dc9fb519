package com.stfalcon.chatkit.commons.models;

/**
 * A chat participant: id, display name and avatar url.
 */
public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
