package com.dralelix.sdk.core;

import android.graphics.drawable.Drawable;

/**
 * Receives a DQObject's picture or thumbnail, or the error that stopped it.
 */
public interface DQObjectPictureListener {
    void onPicReceived(DQObjectPicture picture, Drawable drawable);

    void onPicRequestError(DQObjectPicture picture, DQError error);

    void onThumbRequestError(DQObjectPicture picture, DQError error);
}
