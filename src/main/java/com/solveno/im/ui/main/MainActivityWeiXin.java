/*
 * An empty subclass that runs MainActivity unchanged under another class name.
 */
package com.solveno.im.ui.main;


public class MainActivityWeiXin extends MainActivity {

}
