/*
 * Static helpers that build and configure the app's dialogs: Bluetooth-unavailable and tutorial
 * screens, one- and two-button messages, warnings, timed key-off and level popups, pickers and
 * phone dialing. Most methods create a nested SingleButtonDialog or TwoButtonDialog or another
 * dialog type, fill in text and listeners, and then either show it or return it unshown for the
 * caller to show. The button wrappers run the caller's listener first and dismiss afterwards.
 * Several methods choose a translucent theme by reading windowFullscreen from the caller's theme.
 * The only shared state is volumeWarningShown, which limits the low-volume warning to one showing
 * while it stays true.
 */
package com.torlelor.uconnectmobile.toolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torlelor.uconnectmobile.OffBoardActivity;
import com.torlelor.uconnectmobile.R;
import com.torlelor.uconnectmobile.VolumeDialog;
import com.torlelor.uconnectmobile.model.CalendarEvent;
import com.torlelor.uconnectmobile.library.MusicServiceManager;
import com.torlelor.uconnectmobile.library.TrackPlayer;
import com.torlelor.uconnectmobile.support.LazyDrawableSpan;
import com.torlelor.uconnectmobile.view.AddWorkspaceDialog;
import com.torlelor.uconnectmobile.view.AddWorkspacePortraitDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppDialogs {

    /**
     * Set to true just before the low-volume warning is shown, and checked by showVolumeWarning so
     * the warning does not repeat. Nothing in this class sets it back to false.
     */
    public static boolean volumeWarningShown;

    // Replaces the {{logo}} placeholder with the app icon
    private static void setMessageWithLogo(Context context, String message, TextView textView) {
        // The span runs from the placeholder's index for eight characters, which is the length of
        // "{{logo}}", so the placeholder text is drawn as the app icon. For example, a placeholder
        // at index 10 spans characters 10 to 18. Text without the placeholder is set as plain
        // text.
        if (message.contains("{{logo}}")) {
            int indexOfLogo = message.indexOf("{{logo}}");
            String stringMessage = context.getString(R.string.tutorial_instructions_1);
            SpannableString logoSpannableString = new SpannableString(stringMessage);
            LazyDrawableSpan logoImageSpan = new LazyDrawableSpan(context, R.drawable.uc_icon_txt);
            logoSpannableString.setSpan(logoImageSpan, indexOfLogo, indexOfLogo + 8, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(logoSpannableString);
        } else {
            textView.setText(message);
        }
    }

    /**
     * Passes showTimeout as true, so the five-second fallback to OffBoardActivity is armed.
     */
    public static Dialog showBluetoothUnavailable(final Activity activity, Refreshable instance) {
        return showBluetoothUnavailableDialog(activity, true, instance);
    }

    /**
     * Offers two paths. The right action leaves for OffBoardActivity, and the left action
     * refreshes the caller and opens the connection tutorial. When showTimeout is true, a runnable
     * is posted to a Handler bound to the calling thread's looper, so this must run on a looper
     * thread such as the UI thread. After five seconds the runnable leaves for OffBoardActivity
     * unless DraleLixControl reports a connection. Each button removes the pending runnable before
     * acting, so the timer cannot also fire after the user has chosen.
     */
    public static Dialog showBluetoothUnavailableDialog(final Activity activity, final boolean showTimeout, final
            Refreshable
            refreshableInstance) {
        final Handler handler = new Handler();
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!com.torlelor.uconnectmobile.dquiddevice.DraleLixControl.getInstance().isConnected()) {
                    // SINGLE_TOP with CLEAR_TOP reuses an existing OffBoardActivity in the task
                    // and clears the activities above it, rather than stacking a new copy.
                    Intent i = new Intent(activity, OffBoardActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.finish();
                    activity.startActivity(i);
                }
            }
        };
        if (showTimeout) {
            // TimeUnit converts five seconds to 5000 ms.
            handler.postDelayed(timeoutTask, TimeUnit.SECONDS.toMillis(5));
        }
        final TwoButtonDialog dialog = new TwoButtonDialog(activity);
        dialog.setDismissOnConnected(true);
        dialog.setMessage(activity.getResources().getString(R.string.bt_unavailable_dialog_title));
        dialog.setRightAction(activity.getResources().getString(R.string.bt_unavailable_dialog_negative), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is only needed when showTimeout was true. Otherwise nothing was posted.
                if (showTimeout) {
                    handler.removeCallbacks(timeoutTask);
                }
                Intent i = new Intent(activity, OffBoardActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.finish();
                activity.startActivity(i);
            }
        });
        dialog.setLeftAction(activity.getResources().getString(R.string.bt_unavailable_dialog_positive), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showTimeout) {
                    handler.removeCallbacks(timeoutTask);
                }
                // A null refreshable is allowed here. The tutorial still opens.
                if (refreshableInstance != null) {
                    refreshableInstance.refresh();
                }
                // The tutorial opens first, and then the TwoButtonDialog wrapper dismisses this
                // dialog.
                showNoConnectionTutorial(activity);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Builds a full-screen BaseDialog from the tutorial layout and passes the first paragraph
     * through setMessageWithLogo so its placeholder becomes the icon. The close control cancels
     * the dialog rather than dismissing it, so a cancel listener, if one is set, also runs.
     */
    public static Dialog showNoConnectionTutorial(final Activity activity) {
        final BaseDialog noConnectionDialog = new BaseDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        noConnectionDialog.setDismissOnConnected(true);
        noConnectionDialog.setContentView(R.layout.activity_no_connection_tutorial);
        final TextView firstParagraphTextView = (TextView) noConnectionDialog.findViewById(R.id
                .tutorial_first_paragraph);
        setMessageWithLogo(activity, activity.getString(R.string.tutorial_instructions_1),
                firstParagraphTextView);
        noConnectionDialog.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionDialog.cancel();
            }
        });
        noConnectionDialog.show();
        return noConnectionDialog;
    }

    /**
     * The empty onCreate override does not call the superclass onCreate, so any setup that
     * AudioSourceDialog does there is skipped for this message-only dialog.
     */
    public static class NoButtonMessageDialog extends AudioSourceDialog {
        public NoButtonMessageDialog(Context context, int theme, int layoutResId) {
            super(context, theme, layoutResId);
        }

        @Override
        protected void onCreate(Bundle bundle) {
        }
    }

    /**
     * One message view and one action button, inflated from on_board_dialog_single_btn by the
     * two-argument constructor. By default the button only dismisses. setActionButton replaces
     * that with a wrapper that runs the caller's listener and then dismisses.
     */
    public static class SingleButtonDialog extends BaseDialog {
        private TextView messageView;
        protected TextView actionButton;

        /**
         * Uses the OnBoard_Dialog_FullScreen style by default.
         */
        public SingleButtonDialog(Context context) {
            this(context, R.style.OnBoard_Dialog_FullScreen);
        }

        public void setMessage(String message) {
            messageView.setText(message);
        }

        public SingleButtonDialog(Context context, int theme) {
            super(context, theme);
            setContentView(R.layout.on_board_dialog_single_btn);
            messageView = (TextView) findViewById(R.id.dialog_message);
            this.actionButton = (TextView) findViewById(R.id.action_button);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public void setActionButton(String actionLabel, final View.OnClickListener onClickListener) {
            // The label is upper-cased with the default locale. A wrapper is installed because a
            // null listener is allowed.
            actionButton.setText(actionLabel.toUpperCase());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs while the dialog is still showing. With null, the
                    // click only dismisses.
                    if (onClickListener != null) onClickListener.onClick(v);
                    dismiss();
                }
            });
        }

        /**
         * actionButton is not looked up here. setActionButton on a dialog built only this way
         * throws NullPointerException unless a subclass assigns it. The layout must contain
         * dialog_message for setMessage to work.
         */
        public SingleButtonDialog(Context context, int theme, int layoutResId) {
            super(context, theme);
            setContentView(layoutResId);
            messageView = (TextView) findViewById(R.id.dialog_message);
        }
    }

    /**
     * Builds the dialog, sets its message and button, and shows it at once. The returned dialog is
     * already visible.
     */
    public static Dialog showSingleButtonMessage(Context context, String message, String actionLabel, final View
            .OnClickListener onClickListener) {
        final SingleButtonDialog singleBtnDialog = new SingleButtonDialog(context);
        singleBtnDialog.setMessage(message);
        singleBtnDialog.setActionButton(actionLabel, onClickListener);
        singleBtnDialog.show();
        return singleBtnDialog;
    }

    /**
     * Uses the dialog_bt_unavailable layout with a message view and left and right buttons. Both
     * buttons dismiss until setLeftAction or setRightAction replaces their listener.
     */
    public static class TwoButtonDialog extends BaseDialog {
        private TextView messageView;
        private TextView leftButton;
        private TextView rightButton;


        public TwoButtonDialog(Context context) {
            this(context, R.style.OnBoard_Dialog_FullScreen);
        }

        public void setMessage(String message) {
            this.messageView.setText(message);
        }

        /**
         * Takes a Gravity constant, for example Gravity.START in showIdPasswordHint for
         * left-aligned text in left-to-right locales.
         */
        public void setMessageGravity(int gravity) {
            this.messageView.setGravity(gravity);
        }

        public TwoButtonDialog(Context context, int theme) {
            super(context, theme);

            setContentView(R.layout.dialog_bt_unavailable);
            this.messageView = (TextView) findViewById(R.id.dialog_message);
            leftButton = (TextView) findViewById(R.id.dialog_left_action);
            rightButton = (TextView) findViewById(R.id.dialog_right_action);

            // These default listeners mean that a button with no action set still closes the
            // dialog.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Replaces the default listener. A null listener leaves a button that only dismisses.
         * Callers that already upper-case the label are unaffected, because upper-casing twice
         * gives the same text.
         */
        public void setLeftAction(String actionLabel, final View.OnClickListener onClickListener) {
            leftButton.setText(actionLabel.toUpperCase());
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) onClickListener.onClick(v);
                    dismiss();
                }
            });
        }

        /**
         * Same contract as setLeftAction: the label is upper-cased, the listener runs first, and
         * dismiss follows.
         */
        public void setRightAction(String actionLabel, final View.OnClickListener onClickListener) {
            rightButton.setText(actionLabel.toUpperCase());
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) onClickListener.onClick(v);
                    dismiss();
                }
            });
        }
    }

    /**
     * Returns the dialog unshown. The theme is full-screen translucent only when the caller's
     * theme has windowFullscreen set.
     */
    public static Dialog showInactivityDialog(final Context context, final View.OnClickListener listener) {
        int theme;

        // Reads one attribute and falls back to false when it is absent. recycle returns the
        // TypedArray to the pool, so it must not be read afterwards.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        if (a.getBoolean(0, false)) {
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }
        a.recycle();

        final View root = View.inflate(context, R.layout.dialog_user_inactivity, null);
        Dialog dialog = new BaseDialog(context, theme);
        dialog.setContentView(root);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The listener is attached when the dialog appears and makes the whole root view a
                // single tap target.
                root.setOnClickListener(listener);
            }
        });
        return dialog;
    }

    /**
     * Builds the no-music message with a cancel-labelled button that runs the listener before
     * dismissing. The dialog is returned unshown.
     */
    public static Dialog showNoMusicMessage(final Context context, final String message, final View.OnClickListener
            listener) {
        SingleButtonDialog singleButtonDialog = new SingleButtonDialog(context);
        singleButtonDialog.setMessage(context.getString(R.string.message_no_music));
        singleButtonDialog.setActionButton(context.getString(R.string.message_cancel), listener);
        return singleButtonDialog;
    }

    /**
     * A null listener means the cancel button only dismisses. The message dialog is shown
     * immediately.
     */
    public static void showNoConnectionForSettings(Activity activity) {
        final String message = activity.getString(R.string.no_connection_for_settings);
        final String cancel = activity.getString(R.string.message_cancel);
        showSingleButtonMessage(activity, message, cancel, null);
    }

    /**
     * Same as showNoConnectionForSettings, with the radio message.
     */
    public static void showNoConnectionForRadio(Activity activity) {
        final String message = activity.getString(R.string.no_connection_for_radio);
        final String cancel = activity.getString(R.string.message_cancel);
        showSingleButtonMessage(activity, message, cancel, null);
    }

    /**
     * A plain Dialog with a transparent window background, so only the layout's own shape is
     * visible. The icon, title and description are filled in and the listeners attached when the
     * dialog is shown, so the caller must call show(). The close icon and the OK button share one
     * listener that dismisses.
     */
    public static Dialog showWarningDialog(Context context, int warningIconId, String warningTitle, String
            description) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_warning);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((ImageView) dialog.findViewById(R.id.ic_warning)).setImageResource(warningIconId);
                ((TextView) dialog.findViewById(R.id.warning_title)).setText(warningTitle);
                ((TextView) dialog.findViewById(R.id.warning_description)).setText(description);
                View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogInterface.dismiss();
                    }
                };
                dialog.findViewById(R.id.ic_close).setOnClickListener(cancelListener);
                dialog.findViewById(R.id.warning_ok).setOnClickListener(cancelListener);
            }
        });
        return dialog;
    }

    public static Dialog showExternalAppWarning(Context context, String appName, final View.OnClickListener
            downloadListener) {
        // The right button accepts and runs downloadListener. The left button gets a null
        // listener, so it only dismisses. The dialog is returned unshown.
        final TwoButtonDialog dialog = new TwoButtonDialog(context);
        dialog.setMessage(context.getString(R.string.external_app_warning));
        dialog.setRightAction(context.getString(R.string.accept).toUpperCase(), downloadListener);
        dialog.setLeftAction(context.getString(R.string.message_cancel).toUpperCase(), null);
        return dialog;
    }

    public static Dialog showAppNotInstalled(Context context, String appName, final View.OnClickListener
            downloadListener) {
        final TwoButtonDialog dialog = new TwoButtonDialog(context);
        // The application name comes first, separated by a space, for example appName "Maps" gives
        // "Maps " followed by the resource text.
        dialog.setMessage(appName + " " + context.getString(R.string.app_not_installed));
        dialog.setRightAction(context.getString(R.string.download).toUpperCase(), downloadListener);
        // This listener dismisses, and the wrapper then calls dismiss again after it.
        dialog.setLeftAction(context.getString(R.string.message_cancel).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static Dialog showIdPasswordHint(Context context, View.OnClickListener
            downloadListener) {
        final TwoButtonDialog dialog = new TwoButtonDialog(context);
        dialog.setMessage(context.getString(R.string.ID_PW_025));
        // The hint is aligned to the start edge instead of the layout's own gravity.
        dialog.setMessageGravity(Gravity.START);
        dialog.setRightAction(context.getString(R.string.ID_PW_027).toUpperCase(), downloadListener);
        dialog.setLeftAction(context.getString(R.string.ID_PW_026).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Passes onlyWhenDisconnected unchanged to AudioSourceDialog and shows the dialog at once. The
     * listener runs on the cancel-labelled button.
     */
    public static Dialog showActionNotAllowed(Context context, boolean onlyWhenDisconnected, View.OnClickListener
            listener) {
        AudioSourceDialog audioSourceDialog = new AudioSourceDialog(context, onlyWhenDisconnected);
        audioSourceDialog.setMessage(context.getString(R.string.message_action_not_allowed));
        audioSourceDialog.setActionButton(context.getString(R.string.message_cancel), listener);
        audioSourceDialog.show();
        return audioSourceDialog;
    }

    /**
     * The flag b is passed as AudioSourceDialog's second constructor argument, in the same
     * position as onlyWhenDisconnected in showActionNotAllowed. The dialog is shown immediately.
     */
    public static Dialog showPasswordDialog(final Context context, boolean b, final View.OnClickListener listener) {
        AudioSourceDialog authenticationDialog = new AudioSourceDialog(context, b);
        authenticationDialog.setMessage(context.getString(R.string.ID_PW_002));
        authenticationDialog.setActionButton(context.getString(R.string.ID_PW_003), listener);
        authenticationDialog.show();
        return authenticationDialog;
    }

    /**
     * Uses the three-argument SingleButtonDialog constructor path, which looks up only
     * dialog_message, so setMessage works. The dialog is returned unshown.
     */
    public static Dialog showDrivingWarning(Context context) {
        final SingleButtonDialog audioSourceDialog = new NoButtonMessageDialog(context, R.style
                .OnBoard_Dialog_FullScreen, R.layout.dialog_message_no_buttons);
        audioSourceDialog.setMessage(context.getString(R.string.action_not_allowed_driving));
        return audioSourceDialog;
    }

    /**
     * Shows the low-volume warning only when all of these hold: the activity is alive, the warning
     * has not been shown, A2DP is connected, music is playing, and the music stream is at or below
     * 10 percent. The player listener is empty, so if getPlayerOrConnect returns null nothing
     * waits for it. playing stays false and the method returns.
     */
    public static void showVolumeWarning(Activity activity) {
        TrackPlayer trackPlayer = MusicServiceManager.getInstance().getPlayerOrConnect(new MusicServiceManager
                .PlayerListener() {
            @Override
            public void onPlayerReady(TrackPlayer trackPlayer) {
            }
        });
        boolean playing = false;
        if (trackPlayer != null) playing = trackPlayer.isPlaying();
        if (activity == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || volumeWarningShown
                || !A2dpHelper.isA2dpConnected(activity)
                || !playing) {
            return;
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The cast to float makes the division fractional. With a maximum of 15, a level of 1
        // gives about 0.067 and warns, while 2 gives about 0.133 and does not. Integer division
        // would give 0 for every level below the maximum.
        float volume = (float) audioManager.getStreamVolume
                (AudioManager.STREAM_MUSIC) /
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume <= 0.1f) {
            // The flag is set before the dialog is built, so any later call returns at the guard.
            volumeWarningShown = true;
            // This is the VolumeDialog in the toolbox package, not the imported one that
            // showVolumeOverlay uses. isWarning is set before show().
            com.torlelor.uconnectmobile.toolbox.VolumeDialog volumeDialog = new com.torlelor.uconnectmobile.toolbox.VolumeDialog(activity, R.style.OnBoard_Dialog_FullScreen);
            volumeDialog.isWarning = true;
            volumeDialog.setMessage(activity.getString(R.string.volume_dialog_warning));
            volumeDialog.setActionButton(activity.getString(R.string.message_cancel), null);
            volumeDialog.show();
        }
    }

    /**
     * Shows the given events in a full-screen CalendarEventsDialog and returns it already visible.
     */
    public static Dialog showCalendarEventsDialog(final Context context, final ArrayList<CalendarEvent> listEvents) {
        CalendarEventsDialog dialog = new CalendarEventsDialog(context, R.style.OnBoard_Dialog_FullScreen);
        dialog.setEvents(listEvents);
        dialog.show();
        return dialog;
    }

    /**
     * The phone pad layout is set before the contact is passed to setNumber, and the dialog is
     * then shown.
     */
    public static Dialog showPhonePadWithText(final Activity activity, String contact) {
        DialerDialog dialogViewHolder = new DialerDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        dialogViewHolder.setContentView(R.layout.dialog_phone_pad);
        dialogViewHolder.setNumber(contact);
        dialogViewHolder.show();
        return dialogViewHolder;
    }

    public static Dialog createSourceSelectionDialog(final Context context) {
        return new SourceSelectionDialog(context, R.style.OnBoard_Dialog_FullScreen);
    }

    /**
     * Returns null when activity is null, so callers must check. setClickListeners takes genre,
     * song, album, playAll, artist in that order, which differs from this method's parameter
     * order. The dialog is returned unshown.
     */
    public static MediaSearchDialog createMediaSearchDialog(Activity activity, int type, View.OnClickListener artist,
                                                          View.OnClickListener genre, View.OnClickListener song,
                                                          View.OnClickListener album,
                                                          View.OnClickListener playAll) {
        if (activity == null) return null;

        final MediaSearchDialog multiButtonDialog = new MediaSearchDialog(
                type, activity, R.style.OnBoard_Dialog_FullScreen);
        multiButtonDialog.setClickListeners(genre, song, album, playAll, artist);
        return multiButtonDialog;
    }

    /**
     * Returned unshown. No listener here dismisses the dialog, so the caller's listeners must do
     * it.
     */
    public static BaseDialog showPhonebookSearchSelection(final Activity activity, int selectedPosition,
                                                          final View.OnClickListener callbackListener,
                                                          final View.OnClickListener contactListener, final View
            .OnClickListener recentListener) {
        final BaseDialog dialog = new BaseDialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_phonebook_search_selection);
        ViewGroup viewGroup = (ViewGroup) dialog.findViewById(R.id.phonebook_selection_holder);
        // Negative positions, or positions at or above the child count, select the first child only.
        if (selectedPosition < 0 || selectedPosition >= viewGroup.getChildCount()) {
            viewGroup.getChildAt(0).setSelected(true);
        } else {
            // With three children and selectedPosition 1, child 1 is selected and children 0 and 2
            // are explicitly deselected. The out-of-range branch needs at least one child.
            for (int position = 0; position < viewGroup.getChildCount(); position++) {
                viewGroup.getChildAt(position).setSelected(position == selectedPosition);
            }
        }
        dialog.findViewById(R.id.phonebook_search_contact_holder).setOnClickListener(contactListener);
        dialog.findViewById(R.id.phonebook_search_recent_holder).setOnClickListener(recentListener);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(callbackListener);
        return dialog;
    }

    /**
     * Shows the prompt immediately. Only the right action is set, so the left button keeps its
     * default dismiss-only listener.
     */
    public static void showLaunchAppPrompt(final Activity activity, final String appName, final String appPackage) {
        final TwoButtonDialog dialog = new TwoButtonDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        dialog.setMessage(activity.getString(R.string.app_only_portrait));
        dialog.setRightAction(activity.getString(R.string.message_ok).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recent-app preference is saved before the launch intent is built and
                // started. The wrapper then dismisses the dialog.
                NavigationAppHelper.saveRecentPreference(activity, appName, appPackage);
                Intent i = activity.getPackageManager().getLaunchIntentForPackage(appPackage);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                activity.startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Returns a full-screen RadioBandDialog unshown.
     */
    public static BaseDialog createRadioBandDialog(Activity activity) {
        return new RadioBandDialog(activity, R.style.OnBoard_Dialog_FullScreen);
    }

    /**
     * When enterprise is null or empty and caller is non-empty, the enterprise falls back to
     * caller's first space-separated word. For example "North Branch Office" gives "North", and a
     * caller starting with a space gives an empty first word. Otherwise enterprise is passed
     * through unchanged. Cancel cancels the dialog, the add listener is the caller's, and the
     * dialog is returned unshown.
     */
    public static Dialog createAddWorkspaceDialog(final Context context,
                                        final String caller,
                                        final String address,
                                        final String enterprise,
                                        final String number,
                                        View.OnClickListener addListener) {
        AddWorkspaceDialog dialog = new AddWorkspaceDialog(context);
        dialog.setName(caller);
        dialog.setAddress(address);
        dialog.setEnterprise(enterprise == null || enterprise.length() == 0 ? caller != null && caller.length() > 0 ?
                caller.split(" ")[0]
                : enterprise
                : enterprise);
        dialog.setNumber(number);
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setAddClickListener(addListener);
        return dialog;
    }

    public static Dialog createAddWorkspacePortraitDialog(final Context context,
                                          final String caller,
                                          final String address,
                                          final String enterprise,
                                          final String number,
                                          View.OnClickListener addListener) {
        // Same field filling and listeners as the landscape variant, on the portrait dialog class.
        AddWorkspacePortraitDialog portrait = new AddWorkspacePortraitDialog(context);
        portrait.setName(caller);
        portrait.setAddress(address);
        // Same fallback as createAddWorkspaceDialog: the caller's first word, or the unchanged enterprise
        // value.
        portrait.setEnterprise(enterprise == null || enterprise.length() == 0 ? caller != null && caller.length() > 0
                ? caller.split(" ")[0]
                : enterprise
                : enterprise);
        portrait.setNumber(number);
        portrait.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                portrait.cancel();
            }
        });
        portrait.setAddClickListener(addListener);
        return portrait;

    }

    /**
     * Returns the dialog unshown, but the five-second auto-dismiss starts at creation, so any
     * delay before show() shortens how long the dialog is visible. refreshableInstance is used
     * without a null check and must be non-null. The left button cancels the timer, dismisses and
     * refreshes. If the timer fires first, it does the same unless the activity is destroyed.
     */
    public static Dialog showKeyOffEvent(final Activity activity, final Refreshable refreshableInstance) {

        final Handler handler = new Handler();
        int theme;

        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        if (a.getBoolean(0, false)) {
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }
        a.recycle();
        final SingleButtonDialog singleButtonDialog;
        singleButtonDialog = new SingleButtonDialog(activity, theme);

        final View root = View.inflate(activity, R.layout.fragment_popup_key_off_event, null);
        // Replaces the layout set in the SingleButtonDialog constructor. setMessage and
        // setActionButton then act on views that are no longer shown, so the buttons are wired
        // from the new layout below.
        singleButtonDialog.setContentView(root);
        ImageView imageView = (ImageView) singleButtonDialog.findViewById(R.id.image_alert_key_off);
        TextView title = (TextView) singleButtonDialog.findViewById(R.id.key_off_title);
        Button bLeft = (Button) singleButtonDialog.findViewById(R.id.dialog_left_action_key_off);
        final Dialog mCurrentDialog = singleButtonDialog;
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeMessages(0);
                mCurrentDialog.dismiss();
                refreshableInstance.refresh();
            }
        });

        singleButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the activity is destroyed, the runnable returns without dismissing or
                // refreshing.
                if (activity.isDestroyed()) {
                    return;
                }
                singleButtonDialog.dismiss();
                refreshableInstance.refresh();
            }
        }, 5000);
        return singleButtonDialog;
    }

    /**
     * icon and text are resource IDs, used by setImageResource and setText(int). The left button
     * clears the timer, dismisses and refreshes. The right button gets listener directly, so it
     * neither dismisses nor stops the five-second timer. instance must be non-null. The dialog is
     * returned unshown, and the timer starts immediately.
     */
    public static Dialog showLevelsEvent(final Activity activity, int icon, int text, final View.OnClickListener
            listener,
                                         final Refreshable
                                                 instance) {

        final Handler handler = new Handler();
        int theme;

        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        if (a.getBoolean(0, false)) {
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }
        a.recycle();
        final TwoButtonDialog singleButtonDialog;
        singleButtonDialog = new TwoButtonDialog(activity, theme);

        final View root = View.inflate(activity, R.layout.fragment_popup_levels_event, null);
        // Replaces the TwoButtonDialog layout, so setMessage and the left/right action setters no
        // longer affect the visible views.
        singleButtonDialog.setContentView(root);
        ImageView imageView = (ImageView) singleButtonDialog.findViewById(R.id.image_alert);
        TextView title = (TextView) singleButtonDialog.findViewById(R.id.levels_title);
        Button bLeft = (Button) singleButtonDialog.findViewById(R.id.dialog_left_action);
        Button bRight = (Button) singleButtonDialog.findViewById(R.id.dialog_right_button);

        imageView.setImageResource(icon);
        title.setText(text);

        final Dialog mCurrentDialog = singleButtonDialog;
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null token removes every pending callback and message on this handler, and the
                // only one posted is the auto-dismiss runnable.
                handler.removeCallbacksAndMessages(null);
                mCurrentDialog.dismiss();
                instance.refresh();
            }
        });
        bRight.setOnClickListener(listener);

        singleButtonDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips both dismiss and refresh once the activity is destroyed.
                if (activity.isDestroyed()) {
                    return;
                }
                singleButtonDialog.dismiss();
                instance.refresh();
            }
        }, 5000);
        return singleButtonDialog;
    }

    /**
     * A FrequencyDialog with the phone pad layout. registerStationListener is called after the
     * layout is set and before the dialog is shown.
     */
    public static Dialog showPhonePad(Context context) {
        FrequencyDialog frequencyDialog = new FrequencyDialog(context);
        frequencyDialog.setContentView(R.layout.dialog_phone_pad);
        frequencyDialog.registerStationListener();
        frequencyDialog.show();
        return frequencyDialog;
    }

    /**
     * Same theme selection as showInactivityDialog. The progress dialog is returned unshown.
     */
    public static Dialog showProgressIndicator(Context context) {
        int theme;

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen});
        if (a.getBoolean(0, false)) {
            theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
        } else {
            theme = android.R.style.Theme_Translucent_NoTitleBar;
        }
        a.recycle();

        BaseDialog dialog = new BaseDialog(context, theme);
        dialog.setContentView(R.layout.dialog_progress_indicator);
        return dialog;
    }

    /**
     * Passes only the two listeners to ExternalAppChoiceDialog and returns it unshown.
     */
    public static Dialog showTwoChoiceDialog(final Context context,
                                             String message,
                                             final View.OnClickListener leftListener,
                                             final View.OnClickListener rightListener) {
        return new ExternalAppChoiceDialog(context, leftListener, rightListener);
    }

    /**
     * This is the imported VolumeDialog. It is shown at once in overlay mode, without the warning
     * setup that showVolumeWarning adds.
     */
    public static Dialog showVolumeOverlay(Activity activity) {
        VolumeDialog dialog = new VolumeDialog(activity, R.style.OnBoard_Dialog_FullScreen);
        dialog.show();
        return dialog;
    }

    /**
     * Records phone_call as true in the phoneCall storage before leaving the app. ACTION_DIAL only
     * opens the dialer with the number filled in and does not place the call. For example, "555"
     * becomes tel:555.
     */
    public static void dialPhoneNumber(Activity activity, String number) {
        new LocalStorage(activity, "phoneCall").setBoolean("phone_call", true);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        activity.startActivity(intent);
    }

    /**
     * Returned unshown. The positive button records the same phone_call flag as dialPhoneNumber,
     * dismisses, and opens the dialer. Cancel only dismisses.
     */
    public static Dialog showCallConfirmation(final Context context, final String phoneNumber) {
        return new AlertDialog.Builder(context)
                .setMessage(phoneNumber)
                .setPositiveButton(R.string.message_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LocalStorage(context, "phoneCall").setBoolean("phone_call", true);
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Both option rows share one listener, so it must tell them apart by view id. A null negative
     * listener still closes the dialog, because AlertDialog buttons dismiss on click.
     */
    public static Dialog showOptionsDialog(final Context context, final View.OnClickListener listener) {
        final View alertView = View.inflate(context, R.layout.layout_options, null);
        alertView.findViewById(R.id.op_change_location).setOnClickListener(listener);
        alertView.findViewById(R.id.op_change_range).setOnClickListener(listener);
        return new AlertDialog.Builder(context).setView(alertView)
                .setTitle(R.string.message_options)
                .setNegativeButton(R.string.message_cancel, null)
                .create();
    }

    /**
     * Offers distances in steps of 5, up to 100 when measurementUnit is 1 and up to 60 otherwise,
     * giving 20 or 12 choices. The stored distance is converted into measurementUnit and truncated
     * to an int. For example, with max 60 and a current distance of 23, the choices run 5 to 60
     * and index 4 (25) is preselected. A current distance of 70 matches no step and keeps index 11
     * (60).
     */
    public static Dialog showDistancePicker(final Context context, final View.OnClickListener listener) {
        final VehicleSettings vehicleSettings = VehicleSettings.newInstance();
        final View alertView = View.inflate(context, R.layout.layout_distance_picker, null);
        final int measurementUnit = vehicleSettings.getMeasurementUnit();

        int selectedIndex;
        int currentDistance;
        int nearestDistance;
        int maxDistance;
        String selectedDistanceUnit;

        currentDistance = (int) UnitFormatter.convertDistance(
                vehicleSettings.getDistanceValue(),
                vehicleSettings.getDistanceValueUnit(),
                measurementUnit);
        nearestDistance = 5;
        maxDistance = (measurementUnit == 1) ? 100 : 60;

        selectedDistanceUnit = UnitFormatter.getDistanceUnit(measurementUnit);

        final NumberPicker picker = (NumberPicker) alertView.findViewById(R.id.distance_picker);
        String[] choices = new String[maxDistance / nearestDistance];
        final List<Integer> distances = new ArrayList<>();
        // Preselect the first step not below the current distance, otherwise the last one
        selectedIndex = choices.length - 1;

        for (int i = 1, j = 0; i <= choices.length; i++, j++) {
            final int distance = i * nearestDistance;
            choices[j] = String.valueOf(distance);
            // distances mirrors choices by index, so the picker's index maps straight back to an
            // integer distance.
            distances.add(j, distance);
            // The first step that reaches currentDistance replaces the default index. Later steps
            // cannot override it, because the index is then no longer the last one.
            if (selectedIndex == choices.length - 1 && distance >= currentDistance) {
                selectedIndex = j;
            }
        }

        // Displayed values are paired with an index range of 0 to length minus 1, so getValue()
        // returns an index, not a distance.
        picker.setDisplayedValues(choices);
        picker.setMinValue(0);
        picker.setMaxValue(choices.length - 1);
        picker.setValue(selectedIndex);
        // Stops the picker's inner input field from taking focus, so values are chosen by
        // scrolling rather than typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ((TextView) alertView.findViewById(R.id.distance_unit)).setText(selectedDistanceUnit);

        return new AlertDialog.Builder(context).setTitle(R.string.message_distance_set).setView
                (alertView).setPositiveButton(R.string.message_set,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the chosen step with the current unit, then calls the listener
                        // with a null view. The listener must be non-null and must not rely on the
                        // view.
                        vehicleSettings.setDistance(distances.get(picker.getValue()), measurementUnit);
                        listener.onClick(null);
                    }
                }).setNegativeButton(R.string.message_cancel, null).create();
    }
}
