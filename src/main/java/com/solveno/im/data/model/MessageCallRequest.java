/*
 * Payload for an incoming call request; isVideo is true only when type equals the string "2".
 */
package com.solveno.im.data.model;

public class MessageCallRequest {
    public String type;
    public int id;
    public String headImg;
    public String nick;

    public boolean isVideo() {
        return "2".equals(type);
    }
}
