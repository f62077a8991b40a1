package com.belsaro.gcatalog.android.media;

import android.media.MediaPlayer;

/**
 * Player audio della pagina del catalogo.
 */
public class GMediaPlayer extends MediaPlayer {
}
