/*
 * Declares queries over a media collection: playlists, artists and genres, albums by name or by
 * artist id, and the tracks of an album.
 */
package com.torlelor.uconnectmobile.library;

import java.util.List;

public interface MediaLibrary {
    List<Playlist> getPlaylists();

    List<Artist> getArtists();

    List<Genre> getGenres();

    boolean isLoaded();

    List<Album> getAlbumsByName(String albumName);

    List<Track> getTracksByAlbum(Album album);

    List<Album> getAlbumsByArtistId(long artistId);
}
