package com.dralelix.sdk.core;

import android.graphics.drawable.Drawable;

/**
 * Acts as its own PictureRequester listener and forwards results to the listener passed to the
 * latest request.
 */
public class DQObjectPicture implements PictureRequester.PictureListener {
	
	String pictureId;
	int width, height;
    String dominantColor;

    private DQObjectPictureListener listener = null;


	public DQObjectPicture(String id, String dominantColor, int width, int height) {
        this.pictureId = id;
        this.dominantColor = dominantColor;
		this.width = width;
		this.height = height;
        if (this.pictureId != null) {
            String urlString = "http://picture-server.example/api/v1/picture/" + id;
        }
	}

    /**
     * Getter for {@link #dominantColor} property
     * @return the dominant color to be used as background
     */
    public String getDominantColor() {
        return dominantColor;
    }
	
	/**
	 * Getter for {@link #height} property
	 * @return the height of the pic in pixels
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Getter for {@link #width} property
	 * @return the width of the pic in pixels
	 */
	public int getWidth() {
		return width;
	}

    @Override
    public void onPictureReceived(DQObjectPicture picture, Drawable drawable) {
        if (listener != null) {
            listener.onPicReceived(picture, drawable);
        }
    }

    @Override
    public void onRequestError(DQObjectPicture picture, PictureRequester request, DQError error) {
        if (listener != null) {
            // Mode 0 is reported as a thumbnail error; any other mode as a picture error.
            if (request.getMode() != 0) {
                listener.onPicRequestError(picture, error);
            } else {
                listener.onThumbRequestError(picture, error);
            }
        }
    }

    public boolean requestPicDrawable(DQObjectPictureListener listener) {
        // Each request replaces the stored listener, so only the most recent caller receives
        // callbacks.
        this.listener = listener;

        PictureRequester request = new PictureRequester(this, 1, this);

        return request.startRequest();
    }

    public boolean requestThumbDrawable(DQObjectPictureListener listener) {
        this.listener = listener;

        PictureRequester request = new PictureRequester(this, 0, this);

        return request.startRequest();
    }
}
