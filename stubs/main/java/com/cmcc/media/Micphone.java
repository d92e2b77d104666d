/*
 * Stand-in for the CMCC box's microphone service (com.cmcc.media, a device): the box hands it out as
 * getSystemService("Micphone"). A plain stand-in: one microphone, every call succeeds.
 */
package com.cmcc.media;

public class Micphone {
	public int initial() {
		return 0;
	}

	public int start() {
		return 0;
	}

	public void setVolume(int volume) {
	}

	public int getMicNumber() {
		return 1;
	}

	public void stop() {
	}

	public void release() {
	}
}
