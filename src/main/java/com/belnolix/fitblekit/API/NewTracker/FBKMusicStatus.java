/*
 * Seven music-control states, from MusicStop at ordinal 0 to MusicPause at 6.
 */
package com.belnolix.fitblekit.API.NewTracker;

/**
 * 音乐控制状态. Results carry the ordinal.
 */
public enum FBKMusicStatus {
    MusicStop,
    MusicPlay,
    MusicBefore,
    MusicNext,
    MusicMinVolume,
    MusicAddVolume,
    MusicPause
}
