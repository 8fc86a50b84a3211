package com.torlelor.uconnectmobile.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torlelor.uconnectmobile.R;

import java.util.Locale;

/**
 * Player view with cover, track and album names, a seek bar and elapsed/total times. Dragging the
 * seek bar pauses the progress updates and seeks the player when released.
 */
public class SeekPlayerView extends MediaPlayerView {

	// No initializers: MediaPlayerView's constructor binds these before this class's own
	// initializers would run.
	private ImageView coverView;
	private TextView trackNameView;
	private TextView albumNameView;
	private SeekBar seekBar;
	private TextView elapsedView;
	private TextView totalView;

	public SeekPlayerView(Context context) {
		super(context);
	}

	public SeekPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeekPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		inflateLayout();
	}

	/**
	 * Inflates the player layout into this view; subclasses may inflate their own and call
	 * bindViews.
	 */
	protected void inflateLayout() {
		LinearLayout.inflate(getContext(), R.layout.layout_player_view, this);
		bindViews();
	}

	protected void bindViews() {
		coverView = (ImageView) findViewById(R.id.player_cover);
		trackNameView = (TextView) findViewById(R.id.player_track_name);
		albumNameView = (TextView) findViewById(R.id.player_album_name);
		seekBar = (SeekBar) findViewById(R.id.player_seek_bar);
		elapsedView = (TextView) findViewById(R.id.player_elapsed_time);
		totalView = (TextView) findViewById(R.id.player_total_time);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					elapsedView.setText(formatTime(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				paused = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				seekTo(bar.getProgress());
			}
		});
	}

	public void setSeekBarTouchEnabled(boolean enabled) {
		seekBar.setEnabled(enabled);
	}

	@Override
	protected void setPlayerState(PlayerState playerState) {
		if (playerState != PlayerState.COMPLETE) {
			trackNameView.setText("");
			albumNameView.setText("");
			coverView.setImageDrawable(null);
			setDuration(0);
			setProgress(0);
		}
	}

	@Override
	protected void setAlbumName(String s) {
		albumNameView.setText(s);
	}

	@Override
	protected void setTrackCoverImage(String uri) {
		if (uri == null) {
			coverView.setImageDrawable(null);
		} else {
			coverView.setImageURI(Uri.parse(uri));
		}
	}

	@Override
	protected void setTrackName(String s) {
		trackNameView.setText(s);
	}

	/**
	 * @param progress the player position in seconds
	 */
	@Override
	public void setProgress(int progress) {
		seekBar.setProgress(progress);
		elapsedView.setText(formatTime(progress));
	}

	/**
	 * @param duration the track length in seconds
	 */
	@Override
	protected void setDuration(int duration) {
		seekBar.setMax(duration);
	}

	@Override
	protected void setMediaTotalTrackTime(int duration) {
		totalView.setText(formatTime(duration));
	}

	private static String formatTime(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
