/*
 * Stand-in for the CMCC box's MediaRecorderEx (com.cmcc.media, a device): a MediaRecorder that can
 * pause and resume a recording.
 */
package com.cmcc.media;

import android.media.MediaRecorder;

public class MediaRecorderEx extends MediaRecorder {

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}
}
