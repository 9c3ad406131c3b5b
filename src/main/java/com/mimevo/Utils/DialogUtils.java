/*
 * Builds Android dialogs from layout resources, plus an audio player dialog. Every static builder
 * goes through getCustomDialog, which creates, styles and shows the dialog, and then wires its
 * buttons: a caller-supplied listener for the main action and, where there is a second button, a
 * dismiss. playAudio is an instance method because the MediaPlayer and its timing fields live on
 * the DialogUtils object and are shared by the prepare, seek, tap, error and cancel listeners. A
 * first tap sets the data source and prepares asynchronously. Preparation starts playback and a
 * 100 ms ticker, and error or cancel release the player and reset the fields.
 */
package com.mimevo.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimevo.Activities.UserAndChat.chat.chatUtils.ChatUtils;
import com.mimevo.Interfaces.CheckBankInterface;
import com.mimevo.R;

import java.util.concurrent.TimeUnit;

public class DialogUtils {
    /**
     * Player for the current playAudio dialog; it is null after an error or cancel has released
     * it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * 0 until the player has been prepared, then 1; the play button uses it to choose between
     * preparing and toggling, and onPrepared uses it to set the seek bar maximum once.
     */
    private int oneTimeOnly = 0;
    /**
     * Last playback position read, in milliseconds, updated by onPrepared and by the ticker.
     */
    private double startTime = 0;
    /**
     * Track length in milliseconds from getDuration, used as the seek bar maximum.
     */
    private double finalTime = 0;


    /* Function for showing alert/confirmation dialog with two buttons
     * @param ctx       : Context of the current activity
     * @param message   : String message to be shown in the alert dialog box
     * @param onClickListener : Callback on the button 'Yes'
     * */
    public static Dialog twoButtonDialog(final Context ctx, String message, View.OnClickListener onClickListener) {
        // The dialog is already showing when getCustomDialog returns it. The yes button only runs
        // the caller's listener, so any dismiss after that action is left to the listener, while
        // no dismisses directly.
        final Dialog MessagePopup = getCustomDialog(ctx, R.layout.dialog_logout, true);

        TextView messageText = MessagePopup.findViewById(R.id.message);
        messageText.setText(message);


        MessagePopup.findViewById(R.id.yes).setOnClickListener(onClickListener);

        MessagePopup.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagePopup.dismiss();
            }
        });

        return MessagePopup;
    }

    /**
     * Same wiring as twoButtonDialog, over the dialog_home layout.
     */
    public static Dialog twoButtonDialogHome(final Context ctx, String message, View.OnClickListener onClickListener) {
        final Dialog MessagePopup = getCustomDialog(ctx, R.layout.dialog_home, true);

        TextView messageText = MessagePopup.findViewById(R.id.message);
        messageText.setText(message);


        MessagePopup.findViewById(R.id.yes).setOnClickListener(onClickListener);

        MessagePopup.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagePopup.dismiss();
            }
        });

        return MessagePopup;
    }

    /**
     * The message goes through Html.fromHtml, so simple HTML tags in it are rendered as formatting
     * rather than shown as text.
     */
    public static Dialog oneButtonDialog(final Context ctx, String message,
                                         View.OnClickListener onClickListener) {
        final Dialog dialog = getCustomDialog(ctx, R.layout.dialog_onebtn, true);

        ((TextView) dialog.findViewById(R.id.txt_message)).setText(Html.fromHtml(message));

        dialog.findViewById(R.id.btn_submit)
                .setOnClickListener(onClickListener);

        return dialog;
    }


    /**
     * Chooses one of three fixed texts from a status code: "0" asks the user to verify email and
     * add bank details, "1" asks only for email, and any other value asks only for bank details.
     * message must not be null, since equalsIgnoreCase is called on it.
     */
    public static Dialog checkBankDialog(final Context ctx, String message,
                                         CheckBankInterface checkBankInterface) {
        final Dialog MessagePopup = getCustomDialog(ctx, R.layout.dialog_check_bank, true);

        if (message.equalsIgnoreCase("0"))
            ((TextView) MessagePopup.findViewById(R.id.txt_message)).setText(Html.fromHtml("Please verify your email and add your Bank details!"));
        else if (message.equalsIgnoreCase("1"))
            ((TextView) MessagePopup.findViewById(R.id.txt_message)).setText(Html.fromHtml("Please verify your email!"));
        else
            ((TextView) MessagePopup.findViewById(R.id.txt_message)).setText(Html.fromHtml("Please add your bank details!"));

        MessagePopup.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK passes the same status code on to the interface and leaves the dialog open.
                checkBankInterface.checkBankOrEmail(message);
            }
        });

        MessagePopup.findViewById(R.id.btnDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagePopup.dismiss();
            }
        });

        return MessagePopup;
    }

    /**
     * Like oneButtonDialog, but back presses and outside touches cannot close it, so only the code
     * in btn_submit's listener can close it.
     */
    public static Dialog oneButtonDialogNonCancelable(final Context ctx, String message,
                                                      View.OnClickListener onClickListener) {
        final Dialog dialog = getCustomDialog(ctx, R.layout.dialog_onebtn, false);

        ((TextView) dialog.findViewById(R.id.txt_message)).setText(Html.fromHtml(message));

        dialog.findViewById(R.id.btn_submit)
                .setOnClickListener(onClickListener);

        return dialog;
    }

    /**
     * Only btn_proceed is wired; the dialog closes through back or an outside touch because it is
     * cancelable.
     */
    public static Dialog achDialog(final Context ctx, View.OnClickListener onClickListener) {
        final Dialog add_bank_details_popup = getCustomDialog(ctx, R.layout.dialog_ach, true);


        add_bank_details_popup.findViewById(R.id.btn_proceed).setOnClickListener(onClickListener);

        return add_bank_details_popup;
    }

    /**
     * Shows dialog_congrats with its layout's default text; OK runs the caller's listener and the
     * cross dismisses the dialog.
     */
    public static Dialog showDialog(Context mContext, View.OnClickListener click) {
        final Dialog dialog = getCustomDialog(mContext, R.layout.dialog_congrats, true);
        dialog.findViewById(R.id.OK).setOnClickListener(click);
        dialog.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same as showDialog, with tv_msg replaced by message.
     */
    public static Dialog showDialogRecurring(Context mContext, View.OnClickListener click, String message) {
        final Dialog dialog = getCustomDialog(mContext, R.layout.dialog_congrats, true);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
        dialog.findViewById(R.id.OK).setOnClickListener(click);
        dialog.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Returns a dialog that is already shown, so callers only attach listeners. cancelable sets
     * back-button cancel and outside-touch cancel together.
     */
    public static Dialog getCustomDialog(Context mContext, int layoutID, boolean cancelable) {
        Dialog dialog = new Dialog(mContext);

        // The title feature must be requested before setContentView; Android rejects feature
        // requests after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(layoutID);


        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();

        return dialog;
    }

    /**
     * duration must be a numeric string in the form Double.parseDouble accepts; otherwise
     * NumberFormatException is thrown after the dialog is already on screen. The url is loaded
     * only when play is first tapped.
     */
    public void playAudio(Context mContext, String path, String name, String duration) {
        // This Handler is bound to the calling thread's Looper, so playAudio must run on a thread
        // that has one, normally the main thread; the ticker and all its UI updates run on that
        // thread.
        Handler handler = new Handler();
        final String url = path;
        final Dialog dialog = getCustomDialog(mContext, R.layout.dialog_play_audio, true);
        final TextView tv_name = dialog.findViewById(R.id.tv_name);
        final SeekBar sb_audio = dialog.findViewById(R.id.sb_audio);
        final ProgressBar progress = dialog.findViewById(R.id.progress);
        final ImageView iv_audio_play = dialog.findViewById(R.id.iv_audio_play);
        final TextView tv_total_time_duration = dialog.findViewById(R.id.tv_total_time_duration);
        final TextView tv_current_time_duration = dialog.findViewById(R.id.tv_current_time_duration);

        dialog.show();


        tv_name.setText("Posted by: " + name);
        tv_total_time_duration.setText(ChatUtils.getMediaDuration(Double.parseDouble(duration)));
        // A new player replaces the field on each call, and every listener reads the field, so one
        // DialogUtils object serves one audio dialog at a time.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // percent is the buffered share from 0 to 100, shown as secondary progress.
                sb_audio.setSecondaryProgress(percent);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_audio_play.setImageResource(R.drawable.ic_audio_play);

            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progress.setVisibility(View.GONE);
                iv_audio_play.setVisibility(View.VISIBLE);
                // Timing is read only after preparation, because getDuration is not valid before
                // it.
                finalTime = mediaPlayer.getDuration();
                startTime = mediaPlayer.getCurrentPosition();
                sb_audio.setProgress((int) startTime);
                // The maximum is set only on the first preparation; oneTimeOnly becomes 1 here,
                // which also switches the play button into pause and resume mode.
                if (oneTimeOnly == 0) {
                    sb_audio.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }

                // After prepareAsync the player is prepared but not yet started, so this branch
                // starts playback and shows the pause icon.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    iv_audio_play.setImageResource(R.drawable.ic_audio_pause);
                } else {
                    mediaPlayer.pause();
                    iv_audio_play.setImageResource(R.drawable.ic_audio_play);
                }

                sb_audio.setProgress((int) ((mediaPlayer.getCurrentPosition() / finalTime) * 100));

                if (mediaPlayer.isPlaying()) {
                    // Refreshes the elapsed time and seek bar every 100 ms while playing
                    Runnable ticker = new Runnable() {
                        public void run() {
                            startTime = mediaPlayer.getCurrentPosition();
                            // Splits the position into whole minutes and leftover seconds: 75500
                            // ms gives 1 minute and 75 - 60 = 15 seconds, shown as 01:15.
                            tv_current_time_duration.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes((long) startTime), TimeUnit.MILLISECONDS.toSeconds((long) startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
                            sb_audio.setProgress((int) startTime);
                            // Re-posting itself keeps the ticker alive until
                            // removeCallbacksAndMessages(null), in the error or cancel listener,
                            // empties the handler queue.
                            handler.postDelayed(this, 100);
                        }
                    };
                    handler.postDelayed(ticker, 100);
                }

            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops and frees the player and resets the fields, so a later playAudio call
                // starts from the unprepared state; the null check skips this when the player is
                // already gone.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    startTime = 0.0;
                    finalTime = 0.0;
                    oneTimeOnly = 0;
                    handler.removeCallbacksAndMessages(null);
                }
                // dismiss does not fire the OnCancelListener, so the cleanup above has to run here
                // as well. Returning false marks the error as not handled.
                dialog.dismiss();
                return false;
            }
        });
        sb_audio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Programmatic setProgress calls arrive with fromUser false
                // and are ignored, which avoids a seek-and-update loop.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    sb_audio.setProgress(progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        iv_audio_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Once prepared, a tap pauses the player, or starts it again (from the top
                    // after it finished).
                    if (oneTimeOnly == 1) {
                        // The icon follows the new state: play while paused, pause while playing.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            iv_audio_play.setImageResource(R.drawable.ic_audio_play);
                        } else {
                            mediaPlayer.start();
                            iv_audio_play.setImageResource(R.drawable.ic_audio_pause);
                        }
                        return;
                    }
                    // Swaps the button for the spinner until onPrepared restores it; meanwhile the
                    // invisible button receives no taps, so this path cannot run twice.
                    progress.setVisibility(View.VISIBLE);
                    iv_audio_play.setVisibility(View.INVISIBLE);
                    // setDataSource is accepted only while the player is idle, which it is on
                    // the first tap.
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Preparation runs in the background and ends in onPrepared or onError. An
                    // exception from setDataSource, such as for a bad url, is only printed and
                    // leaves the spinner showing.
                    mediaPlayer.prepareAsync();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Back presses and outside touches cancel the dialog because getCustomDialog was given
        // true; this listener then releases the player, stops the ticker and resets the fields, as
        // the error path does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    startTime = 0.0;
                    finalTime = 0.0;
                    oneTimeOnly = 0;
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }
}
