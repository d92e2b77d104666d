package com.example.ottweb.player;

/**
 * 支持EOS的盒子上使用的播放器, 由系统播放器实现
 */
public class EosPlayer extends DefalutMediaPlayer {
}
