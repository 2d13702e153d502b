package com.syvonix.lib.applet.media.video.client;

/**
 * A video player as its listeners see it: its id, the size and length of what it plays and where it
 * is, and the callbacks it reports its state changes through.
 */
public interface IPlayerClient {
    /**
     * MediaPlayerClient's isPrepared treats PREPARED through COMPLETED as one range and leaves out
     * STOPPED, so the order of these values matters.
     */
    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_INITIALIZED = 1;
    int STATE_PREPARING = 2;
    int STATE_PREPARED = 3;
    int STATE_STARTED = 4;
    int STATE_PAUSED = 5;
    int STATE_STOPPED = 6;
    int STATE_COMPLETED = 7;

    String getPlayerId();

    int getVideoWidth();

    int getVideoHeight();

    /** In milliseconds; 0 before the player is prepared. */
    int getDuration();

    /** In milliseconds. */
    int getCurrentPosition();

    /** The player's state changes, one of the STATE_ values. */
    interface OnProgressListener {
        void onStateChanged(IPlayerClient player, int state);
    }

    /** A seek has completed. */
    interface OnPreparedListener {
        /**
         * MediaPlayerClient calls this when a seek completes.
         */
        void onSeeked(IPlayerClient player);
    }

    /** How much of a network stream is buffered, in percent. */
    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IPlayerClient player, int percent);
    }

    /** Reported while playing, in milliseconds. */
    interface OnPositionChangeCallback {
        void onPositionChanged(IPlayerClient player, int position, int duration);
    }

    interface OnErrorListener {
        /**
         * From MediaPlayerClient, errCode and internalErrCode are MediaPlayer's what and extra.
         */
        void onError(IPlayerClient player, int errCode, int internalErrCode, String errMsg);
    }

    /** The player's info codes (MediaPlayer's MEDIA_INFO_ values; 701 is buffering start). */
    interface OnBufferingListener {
        /**
         * MediaPlayerClient passes every info code here, not only buffering ones, with what as
         * errCode and extra as internalErrCode.
         */
        void onWaiting(IPlayerClient player, int errCode, int internalErrCode);
    }
}
