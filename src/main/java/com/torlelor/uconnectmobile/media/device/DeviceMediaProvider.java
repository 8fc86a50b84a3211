/*
 * Reads music metadata from the Android MediaStore through the context's ContentResolver and turns
 * cursor rows into the library's Album, Artist, Genre, Playlist and Track objects for the
 * MediaLibrary interface. Each public query builds a cursor and hands it to a private converter
 * that looks up column indices once, walks the rows and closes the cursor. Tracks get their album
 * by matching each row's album id against an album list loaded beforehand, so the genre, playlist
 * and full track listings first load every album through getAlbumsByName(null). An exception
 * thrown inside a public query's try block, or a null cursor, ends in an empty list for the
 * caller.
 */
package com.torlelor.uconnectmobile.media.device;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torlelor.uconnectmobile.library.Album;
import com.torlelor.uconnectmobile.library.Artist;
import com.torlelor.uconnectmobile.library.Genre;
import com.torlelor.uconnectmobile.library.MediaLibrary;
import com.torlelor.uconnectmobile.library.Playlist;
import com.torlelor.uconnectmobile.library.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * device (Android) media provider for music content
 */

public class DeviceMediaProvider implements MediaLibrary {
    /**
     * Columns requested for album queries; toAlbums looks up indices by these same names, so the
     * two must change together.
     */
    private static final String[]  albumProjection =
            { "", MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS };

    /**
     * Columns requested for artist queries, read back by name in toArtists.
     */
    private static final String[]  artistProjection =
            { "", MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS };

    /**
     * Projection shared by every track query (all tracks, one album's tracks, playlist members and
     * genre members), read back by toSongs.
     */
    private static final String[]  songProjection =
            { "", "",
                    "", "",
                    "", "",
                    "" };

    private static final String[]  playlistProjection =
            { "", MediaStore.Audio.Playlists.NAME };

    private static final String[]  genreProjection =
            { "", MediaStore.Audio.Genres.NAME };

    /**
     * Source of the ContentResolver used by every query; a null context makes the query methods
     * return empty lists through their catch blocks.
     */
    private Context                context;

    public DeviceMediaProvider(Context context) {
        this.context = context;
    }

    /**
     * With a non-empty name, keeps only albums whose ARTIST column equals that name through a
     * bound "?" argument; with null or "" every album is returned. For example, "X" gives
     * selection ARTIST + " = ?" with args {"X"}. Results are sorted by artist with localized
     * collation.
     */
    @Override
    public List<Album> getAlbumsByName(String name) {
        Cursor allArtists;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(name)) {
                selectionArgs = new String[1];
                selectionArgs[0] = name;
                selection = MediaStore.Audio.AlbumColumns.ARTIST + " = ?";
            }
            allArtists        = context
                    .getContentResolver()
                    .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, selection,
                            selectionArgs, MediaStore.Audio.Albums.ARTIST + " COLLATE LOCALIZED");
            if (allArtists != null) {
                return toAlbums(allArtists);
            }
        }catch (Exception e){

        }
        return new ArrayList<>();
    }

    /**
     * Returns every artist sorted by name with localized collation; a null cursor or an exception
     * gives an empty list.
     */
    @Override
    public List<Artist> getArtists() {
        Cursor allArtists;
        try {
        allArtists = context
                .getContentResolver()
                .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artistProjection, null,
                        null, MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED");
        if (allArtists != null) {
            return toArtists(allArtists);
        }
        }catch (Exception e){

        }
        return new ArrayList<>();
    }

    /**
     * Each genre row leads to one more member query in toGenres, and genres without tracks are
     * dropped there.
     */
    @Override
    public List<Genre> getGenres() {
        Cursor allGenres;
        try {
            allGenres = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, null, null, MediaStore.Audio.Genres.NAME + " COLLATE LOCALIZED");
            if (allGenres != null) {
                return toGenres(allGenres);
            }
        }
        catch (Exception e)
        {

        }
        return new ArrayList<>();
    }

    /**
     * Counts as loaded when at least one music track exists; this runs the full track query and
     * loads all albums.
     */
    @Override
    public boolean isLoaded() {
        if (context != null) {
            return !getTracksByAlbum(null).isEmpty();
        }
        return false;
    }

    /**
     * The album list is loaded once before the loop and shared by every playlist, so track albums
     * are resolved without a fresh album query per playlist; playlists with no tracks are left
     * out.
     */
    private List<Playlist> toPlaylists(Cursor c) {
        List<Playlist> playlists = new ArrayList<Playlist>();
        List<Album> allAlbums    = getAlbumsByName(null);
        int            playlistId    = c.getColumnIndex("");
        int            playlistName  = c.getColumnIndex(MediaStore.Audio.Playlists.NAME);

        while (c.moveToNext()) {
            Playlist mediaPlaylist   = new Playlist();
            mediaPlaylist.setId(c.getLong(playlistId));
            mediaPlaylist.setName(c.getString(playlistName));
            mediaPlaylist.setTracks(getSongsInPlaylist(mediaPlaylist.getId(), allAlbums));

            if (mediaPlaylist.getTracks().size() > 0) {
                playlists.add(mediaPlaylist);
            }
        }
        // The cursor is closed here, so the caller must not reuse it after this returns.
        c.close();
        return playlists;
    }

    /**
     * Same pattern as toPlaylists: one shared album list, one member query per genre, and genres
     * with no tracks are skipped.
     */
    private List<Genre> toGenres(Cursor c) {
        List<Genre> genres = new ArrayList<Genre>();
        List<Album>    allAlbums   = getAlbumsByName(null);
        int            genreId     = c.getColumnIndex("");
        int            genreName   = c.getColumnIndex(MediaStore.Audio.Genres.NAME);

        while (c.moveToNext()) {
            Genre genre  = new Genre();
            genre.setId(c.getLong(genreId));
            genre.setName(c.getString(genreName));
            genre.setTracks(getSongsInGenre(genre.getId(), allAlbums));

            if (genre.getTracks().size() > 0) {
                genres.add(genre);
            }
        }
        c.close();
        return genres;
    }

    /**
     * Queries the member URI of the given playlist on the "external" volume; no null check is
     * needed here because toSongs returns an empty list for a null cursor.
     */
    public List<Track> getSongsInPlaylist(long playlistId, List<Album> allAlbums) {
        List<Track>         playlistSongs;
        Cursor              playlistCursor;
        try {
            playlistCursor  = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), songProjection, null, null, null);
            playlistSongs   = toSongs(playlistCursor, allAlbums);
            return playlistSongs;
        }
        catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Reads albums from the artist's own albums sub-URI rather than filtering the album table,
     * sorted by artist with localized collation.
     */
    @Override
    public List<Album> getAlbumsByArtistId(long artistId) {
        Cursor allAlbumsInArtist;
        try {
            allAlbumsInArtist = context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId), albumProjection, null, null, MediaStore.Audio.Artists.ARTIST + " COLLATE LOCALIZED");
            if (allAlbumsInArtist != null) return toAlbums(allAlbumsInArtist);
        }
        catch (Exception e)
        {
        }
        return new ArrayList<>();
    }

    /**
     * Column indices are resolved once from the names in albumProjection before the loop, then
     * each row becomes one Album.
     */
    private List<Album> toAlbums(Cursor c) {
        List<Album> albums         = new ArrayList<Album>();
        int            albumId        = c.getColumnIndex("");
        int            albumName      = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
        int            albumImage     = c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
        int            albumArtist    = c.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
        int            albumNumSongs  = c.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

        while (c.moveToNext()) {
            Album album = new Album();
            album.setId(c.getLong(albumId));
            album.setName(c.getString(albumName));
            album.setCoverImage(c.getString(albumImage));
            album.setArtist(c.getString(albumArtist));
            album.setNumberOfSongs(c.getInt(albumNumSongs));
            albums.add(album);
        }
        c.close();
        return albums;
    }

    /**
     * Always keeps only rows with IS_MUSIC != 0. With an album, adds ALBUM_ID = ?, and that album
     * alone becomes the lookup list, so every track maps to it; for id 42 the args are {"42"}.
     * With null, every music track is returned and all albums are loaded for the lookup.
     */
    @Override
    public List<Track> getTracksByAlbum(Album mediaAlbum) {
        Cursor     tracksInAlbum;
        long          albumId;
        List<Album> allAlbums;

        try {
            String selection     = MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0";
            String[]  args    = null;
            if (mediaAlbum != null) {
                albumId      = mediaAlbum.getId();
                selection   += " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
                args         = new String[] { "" + albumId };
                allAlbums    = new ArrayList<Album>();
                allAlbums.add(mediaAlbum);
            } else {
                allAlbums    = getAlbumsByName(null);
            }
            tracksInAlbum = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songProjection, selection, args, null);
            if (tracksInAlbum != null) {
                return toSongs(tracksInAlbum, allAlbums);
            }
        }
        catch (Exception e)
        {

        }
        return new ArrayList<>();
    }

    /**
     * Returns playlists sorted by name with localized collation; empty ones are dropped in
     * toPlaylists.
     */
    @Override
    public List<Playlist> getPlaylists() {
        Cursor allPlaylists;
        try {
            allPlaylists = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistProjection, null, null, MediaStore.Audio.Playlists.NAME + " COLLATE LOCALIZED");
            if (allPlaylists != null) {
                return toPlaylists(allPlaylists);
            }
        }catch (Exception e){

        }
        return new ArrayList<>();
    }

    /**
     * Queries the member URI of the given genre on the "external" volume; a null cursor is handled
     * inside toSongs.
     */
    public List<Track> getSongsInGenre(long genreId, List<Album> allAlbums) {
        List<Track>         genreSongs;
        Cursor              genreCursor;
        try {
            genreCursor = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), songProjection, null, null, null);
            genreSongs  = toSongs(genreCursor, allAlbums);
            return genreSongs;
        }
        catch (Exception e) {
        }
        return new ArrayList<>();
    }

    /**
     * Accepts a null cursor and then returns an empty list. Each track's album comes from
     * findAlbumById and is null when the row's album id is not in allAlbums. If reading a row
     * throws, the tracks gathered so far are still returned.
     */
    private List<Track> toSongs(Cursor c, List<Album> allAlbums) {
        List<Track> songs = new ArrayList<Track>();
        if (c != null) {
            try {
                int songId          = c.getColumnIndex("");
                int artistId        = c.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                int titleId         = c.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int displaytNameId  = c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                int durationId      = c.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int albumId         = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                int streamId        = c.getColumnIndex(MediaStore.Audio.Media.DATA);

                while (c.moveToNext()) {
                    Track track = new Track();
                    track.setId(c.getLong(songId));
                    track.setArtist(c.getString(artistId));
                    track.setTitle(c.getString(titleId));
                    track.setDisplayName(c.getString(displaytNameId));
                    track.setDuration(c.getLong(durationId));
                    track.setDataStream(c.getString(streamId));
                    track.setMediaAlbum(findAlbumById(allAlbums, c.getLong(albumId)));
                    songs.add(track);
                }
                c.close();
            }catch(Exception e){
            }
        }
        return songs;
    }

    /**
     * Maps each artist row to an Artist with its album and track counts, then closes the cursor.
     */
    private List<Artist> toArtists(Cursor c) {
        List<Artist> artists            = new ArrayList<Artist>();
        int            artistId           = c.getColumnIndex("");
        int            artistName         = c.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
        int            artistNumAlbums    = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
        int            artistNumTracks    = c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

        while (c.moveToNext()) {
            Artist artist = new Artist();
            artist.setId(c.getLong(artistId));
            artist.setName(c.getString(artistName));
            artist.setNumberOfAlbums(c.getInt(artistNumAlbums));
            artist.setNumberOfTracks(c.getInt(artistNumTracks));
            artists.add(artist);
        }
        c.close();
        return artists;
    }

    /**
     * Linear scan returning the first album whose id matches, or null for a null list or no match;
     * for example, ids [3, 7] with 7 return the second album.
     */
    private static Album findAlbumById(List<Album> allAlbums, long albumId) {
        if (allAlbums != null) {
            for (Album a : allAlbums) {
                if (a.getId() == albumId) {
                    return a;
                }
            }
        }
        return null;
    }

}
