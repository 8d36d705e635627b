/*
 * Shows chat messages in a RecyclerView, choosing one of two row layouts for each message.
 * getItemViewType compares the message's sender id with the user id held by the application's
 * Global object, onCreateViewHolder inflates the layout for that type, and onBindViewHolder only
 * sets the text. The adapter keeps the caller's list object itself, so the caller adds a message
 * to that list and then calls inserted.
 */
package com.menu.app.delivery.Controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Model.Model_msgs;
import com.menu.app.delivery.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_msgs extends RecyclerView.Adapter<Adapter_msgs.ViewHorder> {
    private static final int FADE_DURATION = 300;
    Context context;
    List<Model_msgs> list = new ArrayList<>();
    Global global;
    int send;
    private int myRow;
    private int otherRow;

    public class ViewHorder extends RecyclerView.ViewHolder {
        TextView msg;

        public ViewHorder(View v) {
            super(v);
            this.msg = v.findViewById(R.id.msg);
        }
    }

    public Adapter_msgs(Context context, List<Model_msgs> list, int send) {
        // The two view type codes are 1 for the user's own messages and 2 for all others.
        this.myRow = 1;
        this.otherRow = 2;
        this.send = send;
        this.context = context;
        this.list = list;
        this.global = (Global) context.getApplicationContext();
    }

    public ViewHorder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Any type other than myRow gets the reply layout.
        if (viewType == this.myRow) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_send_cell, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_replay_cell, parent, false);
        }
        return new ViewHorder(v);
    }

    public void onBindViewHolder(ViewHorder holder, int position) {
        Model_msgs mod = this.list.get(position);
        holder.msg.setText(mod.getMessage());
    }

    private void setFadeAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    public int getItemCount() {
        return this.list.size();
    }

    public void inserted(int count, int send) {
        this.send = send;
        // Only notifies; the message must already be in the list at this index. For example, after
        // appending a fifth message, pass 4.
        notifyItemInserted(count);
    }

    public void clearRecyle() {
        this.list.clear();
        notifyDataSetChanged();
    }

    // messages sent by the logged-in user use the "send" layout
    public int getItemViewType(int position) {
        // A null sender id counts as another party's message, so a message with no sender still
        // gets the reply row.
        if (this.list.get(position).getSender_id() == null || !this.list.get(position).getSender_id().equals(this.global.getUserid())) {
            return this.otherRow;
        }
        return this.myRow;
    }
}
