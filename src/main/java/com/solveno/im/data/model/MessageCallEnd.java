/*
 * Payload for an ended call; isVideo is true only when type is exactly the string "2".
 */
package com.solveno.im.data.model;

public class MessageCallEnd {
    public String type;
    public int duration;

    public boolean isVideo() {
        return "2".equals(type);
    }
}
