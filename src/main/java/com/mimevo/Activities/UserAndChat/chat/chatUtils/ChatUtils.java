/*
 * Static helpers that wire chat RecyclerViews. Two of them build an adapter and attach it, two
 * give a view a horizontal LinearLayoutManager, and getMediaDuration formats a length in seconds
 * as text. A RecyclerView shows no rows without a layout manager, so a view needs both an adapter
 * helper and a layout-manager helper. The adapter helpers return the adapter they attached, so the
 * caller can notify it when its list changes.
 */
package com.mimevo.Activities.UserAndChat.chat.chatUtils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.adapters.LikedPersonAdapter;
import com.mimevo.Activities.UserAndChat.chat.adapters.ReactionsAdapter;
import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Activities.UserAndChat.chat.model.Reactions;
import com.mimevo.CustomViews.EqualSpacingItemDecoration;
import com.mimevo.Interfaces.OnChatLikedPersonClickListener;
import com.mimevo.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChatUtils{

    /**
     * The list is passed by reference, so later changes to personsModelList reach the adapter
     * after a notify call on the returned adapter.
     */
    public static LikedPersonAdapter setLikedPersonRecyclerView(Context context, RecyclerView rv_liked, ArrayList<PersonsModel> personsModelList, OnChatLikedPersonClickListener onChatLikedPersonClickListener){
        LikedPersonAdapter likedPersonAdapter = new LikedPersonAdapter(context,personsModelList);
        likedPersonAdapter.setOnChatLikedPersonClickListener(onChatLikedPersonClickListener);
        rv_liked.setAdapter(likedPersonAdapter);

        return likedPersonAdapter;
    }
    public static ReactionsAdapter setReactionsRecyclerView(Context context, RecyclerView rv_reactions, ArrayList<Reactions> reactions){
        ReactionsAdapter reactionsAdapter = new ReactionsAdapter(context,reactions);
        rv_reactions.setAdapter(reactionsAdapter);

        return reactionsAdapter;
    }

    public static void setLayoutManager(Context context, RecyclerView rv_liked){
        rv_liked.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // getDimensionPixelSize converts the padding_3dp dimension to whole pixels for the current
        // screen density.
        int spacingPx = context.getResources().getDimensionPixelSize(R.dimen.padding_3dp);
        // Each call adds another decoration, so calling this twice on the same RecyclerView stacks
        // the spacing. Call it once per view.
        rv_liked.addItemDecoration(new EqualSpacingItemDecoration(spacingPx, 0));
    }

    public static void setLayoutManagerReactions(Context context, RecyclerView rv_reactions){
        // Unlike setLayoutManager, this adds no item decoration, so reaction icons sit without
        // extra spacing.
        rv_reactions.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }


    // Formats a duration in seconds as mm:ss
    public static String getMediaDuration(double duration){

        String time = "";
        // The cast truncates the fraction. Example: 125.7 becomes 125, which is 125000 ms, giving
        // 2 minutes and 125 - 120 = 5 seconds, so the result is "02:05". Minutes are not wrapped
        // into hours, so 3725 seconds gives "62:05".
        long millis = TimeUnit.SECONDS.toMillis((long) duration);

        time = String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(millis),TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

        return time;
    }

}
