/*
 * Binds a list of chat entries, each a map with "username", "datetime" and "message" keys, to rows
 * inflated from chat_row. getView reuses a recycled row when one is passed in, fills its three
 * text views from the entry at that position and shades rows in two alternating colors. The list
 * is held by reference, so getCount follows its current size.
 */
package com.application.eljisir.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.application.eljisir.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends ArrayAdapter {


    String metric;
    private ArrayList<HashMap<String, String>> mylist = null;
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * catelist is both handed to ArrayAdapter and kept in mylist, which getCount and getView read.
     */
    public ChatAdapter(final Context context, int textViewResourceId,
                               ArrayList<HashMap<String, String>> catelist) {
        super(context, textViewResourceId, catelist);
        mContext = context;
        mylist = catelist;
    }

    @Override
    public int getCount() {
        return mylist.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.chat_row, null);
        }


        TextView username = (TextView) v.findViewById(R.id.username);
        username.setText(mylist.get(position).get("username"));

        TextView datetime = (TextView) v.findViewById(R.id.datetime);
        // The datetime value must be a numeric string; a missing key or other text makes
        // Long.parseLong throw. For example, "90" becomes 90000 ms.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy H:mm");
        // "datetime" holds seconds since the epoch
        String currentDate = sdf.format(new Timestamp(Long.parseLong(mylist.get(position).get("datetime")) * 1000));

        datetime.setText(currentDate);

        TextView message = (TextView) v.findViewById(R.id.message);
        message.setText(mylist.get(position).get("message"));

        // Both branches set a color because a recycled row keeps the color of the position it last
        // showed; odd positions get the lighter shade.
        if(position % 2 == 1) {
            v.setBackgroundColor(Color.parseColor("#ededef"));
        }
        else {
            v.setBackgroundColor(Color.parseColor("#c7c9ca"));
        }


        v.setId(position);
        return v;
    }
}
