/*
 * Shows a chat conversation in a RecyclerView. Each ChatChildModel in the list becomes either a
 * date header row or a message row; message rows use the own-message or other-message layout
 * according to the model's item type, and the media type picks which section is shown. Message
 * rows send taps through one click listener and one touch listener per holder. These read the row
 * position from view tags set at bind time and pass the event on to the callback interfaces given
 * to the constructor. A single reaction popup serves every row: the touch listener stores the
 * pressed row in reactItemPos before handing it the touch, and the selection callback reads that
 * field. The options menu works the same way, storing position and messageId for onMenuItemClick,
 * and int[] payloads allow partial updates in which code 1 refreshes only the like views.
 */
package com.mimevo.Activities.UserAndChat.chat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.chatUtils.ChatUtils;
import com.mimevo.Activities.UserAndChat.chat.model.ChatChildModel;
import com.mimevo.Activities.UserAndChat.chat.model.Reactions;
import com.mimevo.Interfaces.ChatAdapterClickListeners;
import com.mimevo.Interfaces.DeleteMessageinterface;
import com.mimevo.Interfaces.EditMessageInterface;
import com.mimevo.Interfaces.OnChatLikedPersonClickListener;
import com.mimevo.Interfaces.OpenEventInterface;
import com.mimevo.Interfaces.OpenPollInterface;
import com.mimevo.Interfaces.QuoteMessageInterface;
import com.mimevo.Interfaces.ReactionsInterface;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import io.zla.reactions.ReactionPopup;
import io.zla.reactions.ReactionsConfig;
import io.zla.reactions.ReactionsConfigBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the listener for taps on liked persons, passed to each row's LikedPersonAdapter,
 * and as the item listener of the options menu built in optionMenus.
 */
public class ChatWindowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnChatLikedPersonClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * The constructor replaces this empty list with the caller's own list object, so the caller,
     * getChatList and the adapter all work on the same rows.
     */
    private ArrayList<ChatChildModel> list = new ArrayList<>();
    private ArrayList<Integer> reactionsList = new ArrayList<>();
    ArrayList<String> imgData = new ArrayList<>();
    private Context mContext;
    /**
     * reactItemPos is written by ChatViewsOnTouchListner and read by the reaction popup callback;
     * viewType holds the type most recently passed to onCreateViewHolder and is only logged.
     */
    private int reactItemPos, viewType;
    private ChatAdapterClickListeners chatAdapterClickListeners;
    private ReactionPopup popup;
    private ReactionsInterface reactionsInterface;
    private DeleteMessageinterface deleteMessageinterface;
    private QuoteMessageInterface quoteMessageInterface;
    private EditMessageInterface editMessageInterface;
    /**
     * messageId and position are written when the more-options icon is tapped and read later by
     * onMenuItemClick, so opening a second menu overwrites the first menu's target.
     */
    private String messageId;
    private int position;
    /**
     * Every VHChild constructor reassigns shape and outer7, so these refer to the bubble drawable
     * loaded by the most recently created holder.
     */
    private LayerDrawable shape;
    private GradientDrawable outer7, outer1, outer3, outer4;
    /**
     * These values must equal what ChatChildModel.getItemType returns, because getItemViewType
     * passes that value straight to onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_MY_MESSAGE = 1;
    public static final int TYPE_OTHER_MESSAGE = 2;
    private int selectedColor = 0;
    private OpenEventInterface openEventInterface;
    private OpenPollInterface openPollInterface;

    public ChatWindowAdapter(final Context context,
                             ArrayList<ChatChildModel> data,
                             ReactionsInterface reactionsInterface,
                             DeleteMessageinterface deleteMessageinterface,
                             QuoteMessageInterface quoteMessageInterface,
                             EditMessageInterface editMessageInterface,
                             OpenEventInterface openEventInterface, OpenPollInterface openPollInterface) {
        this.list = data;
        this.mContext = context;
        this.reactionsInterface = reactionsInterface;
        this.deleteMessageinterface = deleteMessageinterface;
        this.quoteMessageInterface = quoteMessageInterface;
        this.editMessageInterface = editMessageInterface;
        this.openEventInterface = openEventInterface;
        this.openPollInterface = openPollInterface;
        // The popup is built once here and shared by all rows; its callback reads list and
        // reactItemPos only when a reaction is picked.
        setReactingPopup(context);
    }

    public void setChatAdapterClickListeners(ChatAdapterClickListeners chatAdapterClickListeners) {
        this.chatAdapterClickListeners = chatAdapterClickListeners;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than the three constants leaves this null, and null is returned.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        this.viewType = viewType;
        switch (viewType) {
            case TYPE_HEADER: {
                View view = inflater.inflate(R.layout.chat_list_header_item, parent, false);
                viewHolder = new VHHeader(view);
                break;
            }
            case TYPE_MY_MESSAGE: {
                View view = inflater.inflate(R.layout.chat_my_message_list_item, parent, false);
                viewHolder = new VHChild(view);
                break;
            }
            case TYPE_OTHER_MESSAGE: {
                View view = inflater.inflate(R.layout.chat_other_message_list_item, parent, false);
                viewHolder = new VHChild(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The model decides the row kind: for example, an item type of 2 inflates the
        // other-message layout.
        return list.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any exception thrown while binding, such as a non-numeric like count, is printed here
        // and the row is left partly bound, so one bad row does not stop the rest of the list.
        try {
            if (holder instanceof VHHeader) {
                final ChatChildModel model = list.get(position);
                ((VHHeader) holder).bind(model.getSort_date());
            } else if (holder instanceof VHChild) {
                ((VHChild) holder).bind(payloads, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView calls the payload overload above, which does all the binding, so this version
     * is left empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * position and messageId are the values stored when the more-options icon was tapped. Edit and
     * quote act only on text messages; for other types the item is still reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each handled item returns true; an id that is not handled returns false so the menu can
        // deal with it.
        switch (item.getItemId()) {
            case R.id.delete:
                // position and messageId are the values stored by the moreOption click for the row
                // whose menu was opened.
                deleteMessageinterface.delete(position, messageId);

                return true;
            case R.id.edit:
                // The listener receives the title, the trimmed creation time, the message id and
                // the row position.
                if (list.get(position).getMedia_type().equalsIgnoreCase("text")) {
                    editMessageInterface.editMessage(list.get(position).getPost_title(), list.get(position).getDate_created().trim(),list.get(position).getId(),position);
                }
                return true;
            case R.id.quote:
                if (list.get(position).getMedia_type().equalsIgnoreCase("text")) {
                    // Quote passes the sender's name in place of the id and position that edit
                    // sends.
                    quoteMessageInterface.quoteMessage(list.get(position).getPost_title(), list.get(position).getDate_created().trim(),list.get(position).getName());
                }
                return true;

            default:
                return false;

        }
    }


    private void setTemplateColor(String user_id, ConstraintLayout cl_message) {
        // Ids are compared case-insensitively, and only the user's own messages get the stored
        // template color as the tint of their bubble background.
        if (user_id.equalsIgnoreCase(SharedPreference.getUserId(mContext))) {
             cl_message.getBackground().setTint(SharedPreference.getTemplateColor(mContext));
        }
    }

    /**
     * Holder for date separator rows; it has one text view, filled from the model's sort date.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        TextView tv_time;

        private VHHeader(View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
        }

        private void bind(final String date) {
            // DateUtils turns the raw sort date into the text shown in the separator.
            tv_time.setText(DateUtils.getFormattedDate(date));
        }
    }

    /**
     * Holder for both the own-message and the other-message layouts, so every field is looked up
     * by the same ids in both.
     */
    private class VHChild extends RecyclerView.ViewHolder {

        /**
         * Refers to this holder so that the helper methods and listeners can be handed a reference
         * to it.
         */
        private VHChild vhChild = this;

        private TextView tv_time, tv_audio_time_duration, tv_name, tv_count, tv_message,eventNameTv,eventDateTv,pollNameTv,pollDateTv,tv_messageImage;

        private ImageView iv_like, iv_play_video, iv_audio_play, iv_media_image, iv_profile_pic, iv_view_all_liked, iv_media_video_thumbnail,reactionsImg,moreOption;

        private SeekBar sb_audio;

        private ConstraintLayout cl_audio, cl_video, cl_image, cl_message, cv_message,cl_event,cl_polls;

        private CardView cv_liked_persons;

        private RecyclerView rv_person_like,reactionsRv;

        private LikedPersonAdapter likedPersonAdapter;

        private ReactionsAdapter reactionsAdapter;

        private VHChild(View itemView) {
            super(itemView);
            tv_messageImage = itemView.findViewById(R.id.tv_messageImage);
            eventNameTv = itemView.findViewById(R.id.eventNameTv);
            eventDateTv = itemView.findViewById(R.id.eventDateTv);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_like = itemView.findViewById(R.id.iv_like);
            tv_count = itemView.findViewById(R.id.tv_count);
            sb_audio = itemView.findViewById(R.id.sb_audio);
            cl_audio = itemView.findViewById(R.id.cl_audio);
            cl_video = itemView.findViewById(R.id.cl_video);
            cl_event = itemView.findViewById(R.id.cl_event);
            pollNameTv = itemView.findViewById(R.id.pollNameTv);
            pollDateTv = itemView.findViewById(R.id.pollDateTv);
            cl_polls = itemView.findViewById(R.id.cl_poll);
            cl_image = itemView.findViewById(R.id.cl_image);
            cl_message = itemView.findViewById(R.id.cl_message);
            cv_message = itemView.findViewById(R.id.cl);
            tv_message = itemView.findViewById(R.id.tv_message);
            iv_play_video = itemView.findViewById(R.id.iv_play_video);
            iv_audio_play = itemView.findViewById(R.id.iv_audio_play);
            iv_profile_pic = itemView.findViewById(R.id.iv_profile_pic);
            iv_media_image = itemView.findViewById(R.id.iv_media_image);
            rv_person_like = itemView.findViewById(R.id.rv_person_like);
            cv_liked_persons = itemView.findViewById(R.id.cv_liked_persons);
            iv_view_all_liked = itemView.findViewById(R.id.iv_view_all_liked);
            tv_audio_time_duration = itemView.findViewById(R.id.tv_audio_time_duration);
            iv_media_video_thumbnail = itemView.findViewById(R.id.iv_media_video_thumbnail);
            reactionsRv = itemView.findViewById(R.id.reactionsRv);
            reactionsImg = itemView.findViewById(R.id.reactionsImg);
            moreOption = itemView.findViewById(R.id.moreOption);
            //Making tint color
            shape = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.chat_sender_bubble);
            outer7 = (GradientDrawable) shape.findDrawableByLayerId(R.id.outer7);
        }

        /**
         * Binds the model at position. A non-empty payload list gives a partial update, and an
         * empty one gives a full bind.
         */
        public void bind(List<Object> payloads, final int position) throws Exception {

            Log.e("color---", selectedColor+""+viewType);
            final ChatChildModel model = list.get(position);

            // Only the first payload is used, and it must be an int[] of update codes; any other
            // object type throws a ClassCastException, which the caller catches.
            if (payloads.size() > 0) {
                int[] payloadArray = (int[]) payloads.get(0);
                notifyAdapterUsingPayloads(this, payloadArray, model);
            } else {
                // setTags must run first: the click listeners and LoadVideoThumbnail read the row
                // position from these tags.
                setTags(vhChild, position);
                setClickListeners(vhChild, new ChatViewsOnClickListener(vhChild));
                // The reaction icon gets its own tag and touch listener here instead of in setTags
                // and setClickListeners.
                setTouchListners(vhChild,new ChatViewsOnTouchListner(vhChild),position);
                    // like_count is a string; Long.parseLong throws on anything that is not a
                    // whole number.
                    setLikeCount(Long.parseLong(model.getLike_count()), tv_count);
                setTemplateColor(model.getUser_id(), cv_message);

                // The profile image loads at 200 by 200, with a placeholder shown when there is
                // none.
                ImageUtils.setImage(iv_profile_pic, model.getImage(),mContext, R.drawable.ic_dummy_profile, 200, 200);
                // A creation time that is blank after trimming shows no time; otherwise it is
                // converted to device time and formatted as 24-hour time.
                tv_time.setText(model.getDate_created().trim().length() > 0 ? DateUtils.convert24hourFormatTime(DateUtils.deviceChatTime(model.getDate_created())) : "");
                // An is_liked_you value of exactly 1 means the current user liked the message; any
                // other value shows the unselected icon.
                iv_like.setImageResource(model.getIs_liked_you()==1 ? R.drawable.ic_like_selected : R.drawable.ic_like_unselected);

                ChatUtils.setLayoutManager(mContext, rv_person_like);
                ChatUtils.setLayoutManagerReactions(mContext, reactionsRv);
                // Each full bind creates new adapters for the liked-persons and reactions lists;
                // the holder keeps references to them for later payload updates.
                likedPersonAdapter = ChatUtils.setLikedPersonRecyclerView(mContext, rv_person_like, model.getLikedPersonsList(), ChatWindowAdapter.this);
                reactionsAdapter = ChatUtils.setReactionsRecyclerView(mContext, reactionsRv, model.getReactionsList());

                // A blank name falls back to the email, and the literal "empty" shows no name at
                // all.
                if (model.getName().trim().equalsIgnoreCase("")) {
                    tv_name.setText(model.getEmail());
                } else if (model.getName().trim().equalsIgnoreCase("empty")) {
                    tv_name.setText("");
                }else {
                    tv_name.setText(model.getName());
                }


                // Finds a timestamp of the form NNNN-NN-NN NN:NN:NN inside the message text, so
                // that it can be shown in the device's time.
                Pattern pattern = Pattern.compile("(\\d\\d\\w\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d)");
                Matcher matcher = pattern.matcher(model.getPost_title());
                // find locates only the first timestamp; any later ones stay as written.
                if (matcher.find()) {
                    System.out.println(matcher.group(1));
                    if (model.getPost_title().contains(matcher.group(1))) {
                        // indexOf returns the first occurrence of the matched text, which is where
                        // find matched, so x is the start of the timestamp.
                        int x = model.getPost_title().indexOf(matcher.group(1));
                        if (x >= 0) {
                            String dateTime=null;
                            // The match is always 19 characters long, so this test holds whenever
                            // a match exists.
                            if (matcher.group(1).trim().length() > 0)
                                dateTime=DateUtils.convert24hourFormatTime(DateUtils.deviceChatTime(matcher.group(1)));
                            else
                                dateTime="";

                            // before is the text before the match, and after is the text after it.
                            String before=model.getPost_title().substring(0,x);
                            int y = model.getPost_title().indexOf(matcher.group(1));
                            // after starts just past the timestamp: if the timestamp starts at x =
                            // 11, after begins at index 11 + 19 = 30 and runs to the end of the
                            // title.
                            String after=model.getPost_title().substring(y + matcher.group(1).length(),model.getPost_title().length());
                            Log.e("regex-----",dateTime+"=="+ before + "==" +after+"=="+(y + matcher.group(1).length()));
                            // The message is shown with only the timestamp replaced by the
                            // converted time; the text before and after it stays the same.
                            tv_message.setText(before+dateTime+after);
                        }
                    }
                } else
                    tv_message.setText(model.getPost_title());

                // cl_message collapses when the title is blank, even though setViewVisibility may
                // make the outer cv_message visible.
                cl_message.setVisibility(model.getPost_title().trim().length() > 0 ? View.VISIBLE : View.GONE);
                // The view-all icon appears only when there are more than four likes: 5 shows it
                // and 4 hides it.
                iv_view_all_liked.setVisibility(Integer.parseInt(model.getLike_count()) > 4 ? View.VISIBLE : View.GONE);

                Log.e("TAG", "bind: "+model.getMedia_type());

                if (model.getMedia_type().equalsIgnoreCase("text")) {
                    // The arguments are, in order: audio, image, video, message, event and polls.
                    // Only the text section is shown here.
                    setViewVisibility(vhChild, View.GONE, View.GONE, View.GONE, View.VISIBLE,View.GONE,View.GONE);
                } else if (model.getMedia_type().equalsIgnoreCase("image")) {
                    setViewVisibility(vhChild, View.GONE, View.VISIBLE, View.GONE, View.GONE,View.GONE,View.GONE);
                    Log.e("TAG", "bind: "+ model.getPost_media());
                    // A caption is shown under the image only when the title is not empty; a title
                    // of only spaces still counts as a caption.
                    if (model.getPost_title().isEmpty()){
                        tv_messageImage.setVisibility(View.GONE);
                    }else {
                        tv_messageImage.setVisibility(View.VISIBLE);
                    }
                    tv_messageImage.setText(model.getPost_title());
                    // The image loads at 500 by 500, with border_color as the placeholder.
                    ImageUtils.setImage(iv_media_image, model.getPost_media(), mContext, R.color.border_color, 500, 500);
                } else if (model.getMedia_type().equalsIgnoreCase("audio")) {
                    setViewVisibility(vhChild, View.VISIBLE, View.GONE, View.GONE, View.GONE,View.GONE,View.GONE);
                    // The seek bar only displays progress, so the user cannot drag it; playback is
                    // started through onAudioClick.
                    sb_audio.setEnabled(false);
                    // media_duration is parsed as a double, and ChatUtils turns it into the
                    // duration text.
                    tv_audio_time_duration.setText(ChatUtils.getMediaDuration(Double.parseDouble(model.getMedia_duration())));
                } else if (model.getMedia_type().equalsIgnoreCase("video")) {
                    setViewVisibility(vhChild, View.GONE, View.GONE, View.VISIBLE, View.GONE,View.GONE,View.GONE);
                    // The first frame is extracted off the main thread, and the thumbnail is set
                    // once it has loaded.
                    new LoadVideoThumbnail(iv_media_video_thumbnail).execute();

                }else if (model.getMedia_type().equalsIgnoreCase("calendar")) {
                    // Calendar rows show the video container as well as the event card.
                    setViewVisibility(vhChild, View.GONE, View.GONE, View.VISIBLE, View.GONE,View.VISIBLE,View.GONE);
                    eventNameTv.setText(model.getEvent_name());
                    eventDateTv.setText(model.getEvent_start()+" To: "+model.getEvent_end());
                    // The click listener captures position from this bind and reads the event id
                    // from the list when the tap happens.
                    cl_event.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openEventInterface.openEvent(position,list.get(position).getEvent_id());
                        }
                    });

                }else if (model.getMedia_type().equalsIgnoreCase("polls")) {
                    // Polls reuse the event name and event start fields for the poll title and its
                    // closing time.
                    pollNameTv.setText(model.getEvent_name());
                    pollDateTv.setText("Polls closes: "+model.getEvent_start());
                    // Polls, like calendar rows, show the video container together with their own
                    // card.
                    setViewVisibility(vhChild, View.GONE, View.GONE, View.VISIBLE, View.GONE,View.GONE,View.VISIBLE);
                    cl_polls.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPollInterface.openPoll(position,list.get(position).getEvent_id());
                        }
                    });

                }
            }
        }
    }

    /**
     * Sets each media section's visibility. Callers pass View.VISIBLE for the one section the
     * media type needs and View.GONE for the rest.
     */
    private void setViewVisibility(VHChild vhChild, int audioVisibility, int imageVisibility, int videoVisibility, int messageVisibility,int eventVisibilty,int pollsVisibiliy) {
        vhChild.cl_audio.setVisibility(audioVisibility);
        vhChild.cl_image.setVisibility(imageVisibility);
        vhChild.cl_video.setVisibility(videoVisibility);
        vhChild.cv_message.setVisibility(messageVisibility);
        vhChild.cl_event.setVisibility(eventVisibilty);
        vhChild.cl_polls.setVisibility(pollsVisibiliy);
    }

    @Override
    public void onChatLikedPersonClick(String user_id) {
        if (chatAdapterClickListeners != null) {
            chatAdapterClickListeners.onViewProfileClick(user_id);
        }

    }

    /**
     * Applies each update code in the payload; at present only code 1, the like state, is handled,
     * and other codes are ignored.
     */
    private void notifyAdapterUsingPayloads(VHChild vhChild, int[] payloadArray, ChatChildModel model) {
        for (int i : payloadArray) {
            switch (i) {
                case 1:
                    // A new liked-persons adapter is attached, so the list shows the model's
                    // current likers.
                    vhChild.likedPersonAdapter = ChatUtils.setLikedPersonRecyclerView(mContext, vhChild.rv_person_like, model.getLikedPersonsList(), this);
                    vhChild.likedPersonAdapter.notifyDataSetChanged();
                    // The card is hidden when no one has liked the message. It is not shown when
                    // likes exist, so a card the user has closed stays closed.
                    if (model.getLikedPersonsList().size() == 0) {
                        vhChild.cv_liked_persons.setVisibility(View.GONE);
                    }
                    setLikeCount(Long.parseLong(model.getLike_count()), vhChild.tv_count);
                    vhChild.iv_like.setImageResource(model.getIs_liked_you() ==1 ? R.drawable.ic_like_selected : R.drawable.ic_like_unselected);
                    vhChild.iv_view_all_liked.setVisibility(Integer.parseInt(model.getLike_count()) > 4 ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * A count of exactly 1 gives "1 Like"; any other count, 0 included, is formatted by
     * Func.format and followed by " Likes".
     */
    private void setLikeCount(long likeCount, TextView tv_count) {
        tv_count.setText(likeCount == 1 ? likeCount + " Like" : Func.format(likeCount) + " Likes");
    }

    /**
     * Stores the adapter position on each tappable view, so that one shared listener can tell
     * which row a tap came from.
     */
    private void setTags(VHChild vhChild, int position) {
        vhChild.iv_like.setTag(position);
        vhChild.tv_count.setTag(position);
        vhChild.iv_audio_play.setTag(position);
        vhChild.iv_play_video.setTag(position);
        vhChild.iv_profile_pic.setTag(position);
        vhChild.iv_media_image.setTag(position);
        vhChild.iv_view_all_liked.setTag(position);
        vhChild.iv_media_video_thumbnail.setTag(position);
        vhChild.moreOption.setTag(position);
        vhChild.cv_message.setTag(position);
    }

    /**
     * The touch listener and its tag are set on every full bind, so after recycling the reaction
     * icon always refers to the current row.
     */
    private void setTouchListners(VHChild vhChild, ChatViewsOnTouchListner touchListner,int position) {
        vhChild.reactionsImg.setOnTouchListener(touchListner);
        vhChild.reactionsImg.setTag(position);
    }


    /**
     * One listener instance serves all of the row's tappable views and tells them apart by view id
     * in onClick.
     */
    private void setClickListeners(VHChild vhChild, View.OnClickListener onClickListener) {
        vhChild.iv_like.setOnClickListener(onClickListener);
        vhChild.tv_count.setOnClickListener(onClickListener);
        vhChild.iv_audio_play.setOnClickListener(onClickListener);
        vhChild.iv_play_video.setOnClickListener(onClickListener);
        vhChild.iv_profile_pic.setOnClickListener(onClickListener);
        vhChild.iv_media_image.setOnClickListener(onClickListener);
        vhChild.iv_view_all_liked.setOnClickListener(onClickListener);
        vhChild.iv_media_video_thumbnail.setOnClickListener(onClickListener);
        vhChild.moreOption.setOnClickListener(onClickListener);
    }

    /**
     * Sends taps on a row's views to the registered ChatAdapterClickListeners, except the
     * like-count toggle and the options menu, which it handles itself.
     */
    class ChatViewsOnClickListener implements View.OnClickListener {
        VHChild vhChild = null;

        public ChatViewsOnClickListener(VHChild vhChild) {
            this.vhChild = vhChild;
        }

        @Override
        public void onClick(View v) {
            // The tag was set by setTags when the row was last bound, so it is the row's current
            // adapter position.
            final int pos = (int) v.getTag();
            switch (v.getId()) {

                case R.id.tv_count:
                    // Tapping the count shows or hides the liked-persons card, but only when the
                    // message has at least one like; with zero likes the card is always hidden.
                    if (Long.parseLong(list.get(pos).getLike_count()) > 0) {
                        if (vhChild.cv_liked_persons.getVisibility() == View.VISIBLE) {
                            vhChild.cv_liked_persons.setVisibility(View.GONE);
                        } else {
                            vhChild.cv_liked_persons.setVisibility(View.VISIBLE);
                        }
                    } else {
                        vhChild.cv_liked_persons.setVisibility(View.GONE);
                    }
                    break;
                case R.id.iv_like:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onLikeClick(pos);
                    }
                    break;
                case R.id.iv_audio_play:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onAudioClick(pos);
                    }
                    break;
                case R.id.iv_play_video:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onVideoClick(pos);
                    }
                    break;
                case R.id.iv_profile_pic:
                    if (chatAdapterClickListeners != null) {
                        // The profile tap passes the sender's user id rather than the row
                        // position.
                        chatAdapterClickListeners.onViewProfileClick(list.get(pos).getUser_id());
                    }
                    break;
                case R.id.iv_view_all_liked:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onViewAllLikedPersonClick(pos);
                    }
                    break;
                case R.id.iv_media_image:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onImageClick(pos);
                    }
                    break;
                case R.id.iv_media_video_thumbnail:
                    if (chatAdapterClickListeners != null) {
                        chatAdapterClickListeners.onVideoClick(pos);
                    }
                    break;
                case R.id.moreOption:
                    // The row's id and position are stored in adapter fields so that
                    // onMenuItemClick can act on them after the menu closes.
                    messageId = list.get(pos).getId();
                    position=pos;
                    optionMenus(mContext,v,list.get(pos));

                    break;


            }

        }
    }

    /**
     * Builds the shared reaction popup; reactions and imgReactions are parallel arrays, so index 2
     * means "love" with the love drawable.
     */
    void setReactingPopup(final Context context) {
        final String[] reactions = {"haha", "like", "love", "angry", "wow", "sad", "heart", "neutral"};
        int[] imgReactions = {R.drawable.ic_fb_laugh, R.drawable.ic_fb_like, R.drawable.ic_fb_love, R.drawable.ic_fb_angry, R.drawable.ic_fb_wow, R.drawable.ic_fb_sad, R.drawable.ic_heart_, R.drawable.ic_neutral};

        ReactionsConfig config = new ReactionsConfigBuilder(context)
                .withReactions(imgReactions, ImageView.ScaleType.FIT_CENTER)
                .withPopupColor(Color.WHITE)
                .withHorizontalMargin(20)
                .build();

        // The constructor is given its own listener that always returns true; the listener that
        // matters is the one set just below.
        popup = new ReactionPopup(context, config, position -> true);
        popup.setReactionSelectedListener(position -> {

            // -1 means the popup was dismissed without a selection
            if (position != -1) {
                // reactItemPos was set by ChatViewsOnTouchListner just before the touch reached
                // the popup, so it names the row whose reaction icon was pressed. If that row
                // already has the user's own reaction with this name, it is passed on; otherwise
                // the existing name is "" and the reaction is null.
                Reactions reaction = list.get(reactItemPos).getReactionsList().stream().filter(existing -> (reactions[position].equalsIgnoreCase(existing.getName())
                        && SharedPreference.getUserId(context).equals(existing.getId())))
                        .findAny().orElse(null);
                Log.i("Reactions", "Selection position=" + reaction);
                if (reaction == null) {
                    reactionsInterface.reaction(reactions[position], list.get(reactItemPos).getId(), reactItemPos, "", reaction);
                } else {
                    Log.e("reaction", reaction.getId() + "==" + reaction.getName());
                    reactionsInterface.reaction(reactions[position], list.get(reactItemPos).getId(), reactItemPos, reaction.getName(), reaction);
                }
            }

            // Returns false only when the seventh reaction, "heart" at index 6, is chosen, and
            // true in every other case, including a dismissal (-1).
            return position != 6;
        });
        }

    /**
     * Forwards touches on a row's reaction icon to the shared popup, after recording which row the
     * icon belongs to.
     */
    class ChatViewsOnTouchListner implements View.OnTouchListener {
        VHChild vhChild= null;
        public ChatViewsOnTouchListner(VHChild vhChild) {
            this.vhChild = vhChild;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (view.getId()) {
                case R.id.reactionsImg:
                    // This must happen before the touch reaches the popup, because the selection
                    // callback uses reactItemPos to find the row.
                    reactItemPos= (int) vhChild.reactionsImg.getTag();
                    popup.onTouch(view, motionEvent);
            }
            // Returning false leaves the touch unconsumed, so the view's own handling still runs.
            return false;
        }
    }

    /**
     * Shows the options menu anchored to the tapped icon; items are reported back through
     * onMenuItemClick on this adapter.
     */
    void optionMenus(Context context, View view, ChatChildModel message){
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.popup_menu);
        MenuItem deleteItem = popupMenu.getMenu().findItem(R.id.delete);
        MenuItem editItem = popupMenu.getMenu().findItem(R.id.edit);
        // Delete and edit appear only on the current user's own messages, judged by a
        // case-insensitive match of user ids; quote is not changed here.
        if(message.getUser_id().equalsIgnoreCase(SharedPreference.getUserId(context))){
            deleteItem.setVisible(true);
            editItem.setVisible(true);
        }else {
            deleteItem.setVisible(false);
            editItem.setVisible(false);
        }
        popupMenu.show();
    }

    /**
     * The row is removed from the shared list and every row is rebound, so the position tags of
     * the rows after it shift down by one.
     */
    public void deleteItem(int pos) {
        list.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * The reaction is removed from the model's list by equals, and the row is fully rebound
     * without a payload.
     */
    public void removeReaction(int pos, Reactions reaction) {
        list.get(pos).getReactionsList().remove(reaction);
        notifyItemChanged(pos);
    }


    void updateReaction(){
    }

    /**
     * Returns the adapter's own list object; callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<ChatChildModel> getChatList() {
        return this.list;
    }

    /**
     * Loads a video's first frame in the background, then puts it on the thumbnail view it was
     * given.
     */
    class LoadVideoThumbnail extends AsyncTask<Object, Void, Bitmap> {

        private ImageView iv_thumbnail;


        LoadVideoThumbnail(ImageView iv_media_video_thumbnail) {

            this.iv_thumbnail = iv_media_video_thumbnail;
        }


        @Override
        protected Bitmap doInBackground(Object... objects) {
            // The position is read from the tag set during bind, so this task needs setTags to
            // have run first.
            int tag = (int) iv_thumbnail.getTag();
            // A tag that is no longer a valid index, for example after rows were deleted, gives no
            // frame.
            if (tag < list.size()) {
                return (retrieveVideoFrameFromVideo(list.get(tag).getPost_media()));
            } else
                return null;
        }

        @Override
        protected void onPostExecute(Bitmap frame) {
            if (frame != null && iv_thumbnail != null) {
                iv_thumbnail.setImageBitmap(frame);
                // The frame is scaled to exactly 500 by 500 without filtering, so its aspect ratio
                // is not kept.
                frame = Bitmap.createScaledBitmap(frame, 500, 500, false);
                iv_thumbnail.setImageBitmap(frame);
            }
        }
    }

    /**
     * Returns the frame nearest one microsecond into the video at videoPath, or null if opening or
     * decoding fails.
     */
    private Bitmap retrieveVideoFrameFromVideo(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // The header map is empty; this form of setDataSource takes a network URL as the path.
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            //   Create a bitmap
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released whether or not reading succeeded; a failure to release is
            // thrown again as a RuntimeException.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return bitmap;
    }

    private void notifyReactionsAdapter(){


    }


    /**
     * Rows rebound after this read the color through SharedPreference.getTemplateColor in
     * setTemplateColor. outer7, once a message row has made it, is recolored directly.
     */
    public void changeTemplateColor(Context context,int colorSelected) {
        //Changing color variable
        if (outer7 != null)
            outer7.setColor(colorSelected);
        // notifyDataSetChanged only schedules the rebind, so the preference stored on the next
        // line is already in place when the rows are rebound.
        notifyDataSetChanged();
        SharedPreference.setTemplateColor(colorSelected, context);
        selectedColor = colorSelected;
    }


}
