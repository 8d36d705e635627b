/*
 * Lists the items of one order, each row showing the count, title, size or option, and price with
 * a currency suffix. A spacer separates rows, but it is left off after the last row. Rows have no
 * click handling, and each row plays a grow-in animation when it is bound. The adapter keeps the
 * caller's list object, so clearRecyle empties that same list.
 */
package com.menu.app.delivery.Controller;

import android.content.Context;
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
import com.menu.app.delivery.Model.Model_items;
import com.menu.app.delivery.R;

import java.util.ArrayList;
import java.util.List;

public class select_last_order_Adapter extends RecyclerView.Adapter<select_last_order_Adapter.ViewHorder> {
    private static final int FADE_DURATION = 300;
    Context context;
    List<Model_items> list = new ArrayList();
    Global global;

    public class ViewHorder extends RecyclerView.ViewHolder {
        LinearLayout cell;
        TextView price;
        TextView prop;
        ImageView product_img;
        TextView quantity;
        LinearLayout space_lin;
        TextView title;

        public ViewHorder(View v) {
            super(v);
            this.quantity = v.findViewById(R.id.quantity);
            this.title = v.findViewById(R.id.title);
            this.prop = v.findViewById(R.id.prop);
            this.price = v.findViewById(R.id.price);
            this.product_img = v.findViewById(R.id.product_img);
            this.cell = v.findViewById(R.id.cell);
            this.space_lin = v.findViewById(R.id.space_lin);
        }
    }

    public select_last_order_Adapter(Context context, List<Model_items> list) {
        this.context = context;
        this.list = list;
        this.global = (Global) context.getApplicationContext();
    }

    public ViewHorder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHorder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_order_cell, null));
    }

    public void onBindViewHolder(ViewHorder holder, int position) {
        Model_items data = this.list.get(position);
        // the spacer is hidden only after the last item
        if (position == this.list.size() - 1) {
            // With three items, positions 0 and 1 show the spacer and position 2 hides it. The
            // else branch restores the spacer on a recycled last row.
            holder.space_lin.setVisibility(View.GONE);
        } else {
            holder.space_lin.setVisibility(View.VISIBLE);
        }
        // A count of 2 shows as "2 X " in front of the title.
        holder.quantity.setText(data.getCount() + " X ");
        holder.title.setText(data.getTitle());
        holder.prop.setText(data.getSize());
        // An empty size hides the option line. It is shown again otherwise, because a recycled row
        // may have hidden it.
        if (data.getSize().length() == 0) {
            holder.prop.setVisibility(View.GONE);
        } else {
            holder.prop.setVisibility(View.VISIBLE);
        }
        // The price is followed directly by the ryal string, so 15 shows as "15" plus that suffix.
        holder.price.setText(data.getPrice() + this.context.getResources().getString(R.string.ryal));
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
