/*
 * A playlist song with public fields, whose identity is its code alone.
 */
package com.example.ottweb.entity;

/**
 * 播放列表中的歌曲
 */
public class SongInfo {
	public String songID;
	public String code;
	public String song_name;
	public String singer_name;
	public String fileUrl;
	public String mv_version;

	/**
	 * Two SongInfo objects with the same code, or both with a null code, are equal, so PlayManager
	 * treats them as one song in contains and remove.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SongInfo)) {
			return false;
		}
		String otherCode = ((SongInfo) o).code;
		return code == null ? otherCode == null : code.equals(otherCode);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
