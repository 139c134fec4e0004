/*
 * Renders each Comment in the platform's two-line list item, with the author and date on the first
 * line and the content, parsed from HTML, on the second. Rows are reused through convertView.
 */
package com.telrovan.newsapp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrovan.newsapp.models.Comment;

import java.util.ArrayList;

/**
 * One row a comment: the author and date, then the text.
 */
public class CommentAdapter extends ArrayAdapter<Comment> {

    public CommentAdapter(Context context, int resource, ArrayList<Comment> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list offers no recycled row; a recycled row keeps both text
            // views and only has its texts replaced.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Comment comment = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.getName() + " - " + comment.getDate());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(Html.fromHtml(comment.getContent()));
        return convertView;
    }
}
