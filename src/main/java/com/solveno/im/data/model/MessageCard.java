/*
 * Plain holder for a card message's image, link and title strings.
 */
package com.solveno.im.data.model;

public class MessageCard {
    public String cardImage;
    public String cardLink;
    public String cardTitle;
}
