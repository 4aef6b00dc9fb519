package com.solveno.im.ui.main;

/**
 * 视频模式 主页面
 */


public class MainActivityShipin extends MainActivity {

}
