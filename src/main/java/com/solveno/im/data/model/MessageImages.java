/*
 * Holds a message's image strings in a list initialised empty.
 */
package com.solveno.im.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中的图片列表。
 */
public class MessageImages {

    public List<String> images = new ArrayList<>();
}
