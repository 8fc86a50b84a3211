/*
 * Converts the player's current track and its queue position into a MediaMetadataCompat for a
 * media session. A null player yields empty metadata. Otherwise title, artist, id, queue size,
 * current index and duration are copied. The artist is reused as album artist, author and display
 * title, and the title as display subtitle. The album name is added only when the track has an
 * album.
 */
package com.torlelor.uconnectmobile.media.device;

import android.support.v4.media.MediaMetadataCompat;

import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Track;
import com.torlelor.uconnectmobile.library.TrackPlayer;

public class MediaMetadataHelper {

    /**
     * When the player is non-null, getCurrentTrack must not return null, because the track's
     * fields are read without a check. The track id is stored as text under MEDIA_ID, and the
     * queue size and index as longs.
     */
    public static MediaMetadataCompat toMediaMetadata(TrackPlayer player) {
        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        if (player != null) {
            Track currentTrack = player.getCurrentTrack();
            Album album = currentTrack.getMediaAlbum();
            metaDataBuilder
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, currentTrack.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, currentTrack.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, currentTrack.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, currentTrack.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(currentTrack.getId()))
                    .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, player.getTrackList().size())
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, player.getCurrentIndex())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, currentTrack.getDuration());
            if (album != null) {
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album.getName());
            }
        }
        return metaDataBuilder.build();
    }
}
