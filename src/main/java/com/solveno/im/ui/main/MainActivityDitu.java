package com.solveno.im.ui.main;

/**
 * 主页面
 */


public class MainActivityDitu extends MainActivity {

}
