/*
 * Binds each Viewers card to a row view. A locked card shows only the first name and the locked
 * label, and an unlocked one shows the full name. The picture is loaded and cropped to a circle,
 * and a tap reports the row position to the listener passed in.
 */
package com.belsania.profilevisitorstracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsania.profilevisitorstracker.R;
import com.belsania.profilevisitorstracker.interfaces.OnItemClickListener;
import com.belsania.profilevisitorstracker.util.ImageCircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Reads the screen's own list, so the screen adds to it and calls notifyDataSetChanged
public class VisitorsListAdapter extends ArrayAdapter<Viewers> {
    int layout;
    OnItemClickListener onItemClickListener;

    public VisitorsListAdapter(Context context, int layout, ArrayList<Viewers> visitors, OnItemClickListener onItemClickListener) {
        super(context, layout, visitors);
        this.layout = layout;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The list recycles rows, so a view is inflated only when none is handed back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        Viewers visitor = getItem(position);
        TextView tvname = convertView.findViewById(R.id.tvname);
        tvname.setText(visitor.isShow() ? visitor.getName() : visitor.getFirstname());
        convertView.findViewById(R.id.tvlocked).setVisibility(visitor.isShow() ? View.GONE : View.VISIBLE);
        ImageView imgvisitor = convertView.findViewById(R.id.imgvisitor);
        // Loading is asynchronous, so the picture fills in after the row is returned.
        Picasso.get().load(visitor.getImage()).transform(new ImageCircleTransform()).into(imgvisitor);
        // A fresh listener is set on every bind, so a recycled row reports its current position
        // and not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }
}
