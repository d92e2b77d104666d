package com.example.ottweb.activity;

/**
 * 媒体播放界面的基类
 */
public class BaseMediaPlayerActivity extends BaseActivity {
}
