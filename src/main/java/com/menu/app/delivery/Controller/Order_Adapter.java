/*
 * Shows the driver's orders in a list. Each row has a store photo, the order number, the store
 * name, the address, the creation time and a coloured status label. Tapping a row opens the order
 * detail screen with the order id and its status. The label is chosen from the order status and,
 * for "process", also from the driver's own status on that order.
 */
package com.menu.app.delivery.Controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.menu.app.delivery.Core.Global;
import com.menu.app.delivery.Model.Model_Order;
import com.menu.app.delivery.R;
import com.menu.app.delivery.View.Order_in;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Order_Adapter extends RecyclerView.Adapter<Order_Adapter.ViewHorder> {
    private static final int FADE_DURATION = 300;
    Context context;
    List<Model_Order> list = new ArrayList();
    Global global;

    public class ViewHorder extends RecyclerView.ViewHolder {
        LinearLayout cell;
        LinearLayout color;
        TextView address;
        TextView name;
        TextView num;
        ImageView photo;
        TextView status;
        TextView time;

        public ViewHorder(View v) {
            super(v);
            this.status = v.findViewById(R.id.status);
            this.photo = v.findViewById(R.id.photo);
            this.name = v.findViewById(R.id.name);
            this.address = v.findViewById(R.id.address);
            this.time = v.findViewById(R.id.time);
            this.cell = v.findViewById(R.id.cell);
            this.color = v.findViewById(R.id.color);
            this.num = v.findViewById(R.id.num);
        }
    }

    public Order_Adapter(Context context, List<Model_Order> list) {
        this.context = context;
        this.list = list;
        this.global = (Global) context.getApplicationContext();
    }

    public ViewHorder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHorder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ordr_cell, null));
    }

    public void onBindViewHolder(ViewHorder holder, int position) {
        final Model_Order data = list.get(position);
        // The photo path is joined to the base URL with a slash, so "img/a.png" loads base_url +
        // "/img/a.png".
        if (data.getStorephoto().length() > 0) {
            Picasso.with(this.context).load(this.global.getBase_url() + "/" + data.getStorephoto()).into(holder.photo);
        } else {
            // a recycled row drops the photo of the order it showed before
            Picasso.with(this.context).cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }
        // The order id is appended directly after the order_num string, with no separator added.
        holder.num.setText(this.context.getResources().getString(R.string.order_num) + data.getOrderid());
        holder.name.setText(data.getStorename());
        holder.address.setText(data.getAddress());
        holder.time.setText(data.getDatecreate());
        // Maps the status to a label: waiting is orange, process is dark grey, shipping and
        // driver_arrived are yellow, closed is green, and refuse is red.
        if (data.getO_status().equals("waiting")) {
            holder.status.setText(this.context.getResources().getString(R.string.waiting));
            holder.status.setTextColor(Color.parseColor("#f78d1e"));
        } else if (data.getO_status().equals("process")) {
            // Within process, a driver status of "accept" reads as accepted; any other driver
            // status reads as a new order.
            if (data.getOrder_driver_status().equals("accept")) {
                holder.status.setText(this.context.getResources().getString(R.string.accepted));
            } else {
                holder.status.setText(this.context.getResources().getString(R.string.new_order));
            }
            holder.status.setTextColor(Color.parseColor("#333333"));
        } else if (data.getO_status().equals("shipping")) {
            holder.status.setText(this.context.getResources().getString(R.string.shipping));
            holder.status.setTextColor(Color.parseColor("#f6c607"));
        } else if (data.getO_status().equals("driver_arrived")) {
            holder.status.setText(this.context.getResources().getString(R.string.On_loc));
            holder.status.setTextColor(Color.parseColor("#f6c607"));
        } else if (data.getO_status().equals("closed")) {
            holder.status.setText(this.context.getResources().getString(R.string.Deliverd));
            holder.status.setTextColor(Color.parseColor("#1ce094"));
        } else if (data.getO_status().equals("refuse")) {
            holder.status.setText(this.context.getResources().getString(R.string.canceled));
            holder.status.setTextColor(Color.parseColor("#e2282d"));
        }
        holder.cell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Order_Adapter.this.context, Order_in.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("orderId", data.getOrderid());
                // The current status goes along so the detail screen opens in the matching state.
                intent.putExtra("statue", data.getO_status());
                Order_Adapter.this.context.startActivity(intent);
            }
        });
        // The animation replays each time a row is bound, including when it scrolls back into
        // view.
        setFadeAnimation(holder.itemView);
    }

    private void setFadeAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Empties the caller's list object and redraws the whole list.
     */
    public void clearRecyle() {
        this.list.clear();
        notifyDataSetChanged();
    }
}
