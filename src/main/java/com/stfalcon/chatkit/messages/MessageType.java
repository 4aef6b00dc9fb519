/*
 * Integer view-type constants for chat rows, in a low hex range and a second range near 0x2bd0.
 * All nineteen values are distinct.
 */
package com.stfalcon.chatkit.messages;

public class MessageType {

    public static final int VIEW_TYPE_DATE_HEADER = 0x82;
    public static final int VIEW_TYPE_TEXT_MESSAGE = 0x83;
    public static final int VIEW_TYPE_IMAGE_MESSAGE = 0x84;
    public static final int VIEW_TYPE_VOICE_MESSAGE = 0x85;
    public static final int VIEW_TYPE_CALL_REQUEST = 0x89;
    public static final int VIEW_TYPE_CALL_END = 0x8a;
    public static final int VIEW_TYPE_CARD_MESSAGE=0x8b;
    public static final int VIEW_TYPE_WITHDRAW_MESSAGE=0x8c;
    public static final int VIEW_TYPE_SCREEN_SHOT=0x8d;
    public static final int VIEW_TYPE_SCREEN_RECORD=0x8e;
    public static final int VIEW_TYPE_SYSTEM=0x8f;
    public static final int VIEW_TYPE_GIFT=0x91;
    /**
     * 0x90 sits between SYSTEM (0x8f) and GIFT (0x91), so values do not follow declaration order.
     */
    public static final int VIEW_TYPE_AT_MESSAGE=0x90;

    public static final int VIEW_TYPE_VIDEO_MESSAGE = 0x88;
    public static final int VIEW_TYPE_IMAGES_MESSAGE = 0x87;

    public static final int VIEW_TYPE_REMIND=0x2bd0;
    public static final int VIEW_TYPE_GIFT_TIPS=0x2bd2;
    public static final int VIEW_TYPE_BUSY=0x2bd1;

    /**
     * EMOJI is 0x2bd1 + 2 = 0x2bd3, one past GIFT_TIPS, so changing BUSY moves it and could
     * collide with another constant.
     */
    public static final int VIEW_TYPE_EMOJI =VIEW_TYPE_BUSY+2;



}
