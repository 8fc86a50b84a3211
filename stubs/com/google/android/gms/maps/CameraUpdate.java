/*
 * Stand-in for Google Maps (com.google.android.gms.maps): the served play-services-maps is built on
 * AndroidX and cannot join the support library, and a map renderer is not rebuilt here. This plain
 * stand-in keeps markers, lines, camera and listeners so that the app's own map code runs.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position it leads to from a given one. */
public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition from) {
        return move.apply(from);
    }
}
