package com.solveno.im.ui.main;

/**
 * 主页面
 */


public class MainActivityMessaging extends MainActivity {

}
