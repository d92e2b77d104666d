/*
 * Keeps the ordered queue of requested songs in one synchronized singleton, where index 0 is
 * always the song being played. Adding, moving, deleting, shuffling and advancing all edit that
 * one list, and readers get copies, so callers never hold the live list.
 */
package com.example.ottweb.manager;

import com.example.ottweb.entity.SongInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 已点歌曲列表, 第一首为当前播放的歌曲
 */
public class PlayManager {
	private static final PlayManager INSTANCE = new PlayManager();

	private final List<SongInfo> mSongList = new ArrayList<SongInfo>();

	public static PlayManager getInstance() {
		return INSTANCE;
	}

	/** 添加到列表末尾, 已在列表中时返回false */
	public synchronized boolean addPlaySong(SongInfo info) {
		// The duplicate check uses SongInfo.equals, so a second entry with the same code is
		// refused.
		if (info == null || mSongList.contains(info)) {
			return false;
		}
		return mSongList.add(info);
	}

	public synchronized void addPlayList(List<SongInfo> infos) {
		for (SongInfo info : infos) {
			addPlaySong(info);
		}
	}

	public synchronized SongInfo getPlayingSong() {
		return mSongList.isEmpty() ? null : mSongList.get(0);
	}

	/** 设为当前播放的歌曲 */
	public synchronized void firstSong(SongInfo info) {
		// Removes any copy equal by code first, so the song never appears twice; a song not yet
		// listed is simply inserted.
		mSongList.remove(info);
		mSongList.add(0, info);
	}

	/** 置顶: 排在当前播放的歌曲之后 */
	public synchronized void topSong(SongInfo info) {
		mSongList.remove(info);
		// Example: [A, B, C] with topSong(C) becomes [A, C, B]. On an empty list the song goes to
		// index 0, and calling it on the playing song A moves A to second place.
		mSongList.add(mSongList.isEmpty() ? 0 : 1, info);
	}

	public synchronized void delSong(SongInfo info) {
		delSong(info, false);
	}

	/** 删除歌曲, 正在播放时当前歌曲保留 */
	public synchronized void delSong(SongInfo info, boolean isPlaying) {
		// The comparison is by code, so with isPlaying true any entry sharing the playing song's
		// code is kept.
		if (isPlaying && info.equals(getPlayingSong())) {
			return;
		}
		mSongList.remove(info);
	}

	/** 清空列表, 正在播放时当前歌曲保留 */
	public synchronized void clearPlayingList(boolean isPlaying) {
		SongInfo playing = getPlayingSong();
		// The playing song is saved before clear so it can be put back as the only entry.
		mSongList.clear();
		if (isPlaying && playing != null) {
			mSongList.add(playing);
		}
	}

	public synchronized List<SongInfo> getSongList() {
		return new ArrayList<SongInfo>(mSongList);
	}

	public synchronized List<SongInfo> getSongsFromPage(int offset, int limit) {
		// Offsets are clamped into the list. With 8 songs, offset 5 and limit 10 give songs 5 to
		// 7, and offset 20 gives an empty list.
		int from = Math.min(Math.max(offset, 0), mSongList.size());
		int to = Math.min(from + limit, mSongList.size());
		return new ArrayList<SongInfo>(mSongList.subList(from, to));
	}

	/** 随机排序, 当前歌曲保持第一 */
	public synchronized void upset() {
		if (mSongList.size() > 2) {
			// Shuffling the subList view reorders the backing list in place from index 1 onward;
			// with two or fewer songs there is nothing to reorder.
			Collections.shuffle(mSongList.subList(1, mSongList.size()));
		}
	}

	/** 当前歌曲播放结束, 移出列表 */
	public synchronized void playNext() {
		if (!mSongList.isEmpty()) {
			// Dropping index 0 makes the next queued song the playing one; an empty list is left
			// alone.
			mSongList.remove(0);
		}
	}
}
