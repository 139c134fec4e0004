/*
 * Binds each Post in the list to a recycled card row. Normal posts show a header, share, bookmark
 * and comment buttons, and their title, date and first category. AdPost rows hide the header and
 * buttons, are labelled "Advertisement", and send a Parse analytics event every time they are
 * bound. Bookmark state is read from BookmarksDatabase on each bind and toggled by the button. The
 * image is the first "Image" custom field or else the thumbnail, loaded with Picasso when list
 * photos are enabled or the item is an ad.
 */
package com.telrovan.newsapp.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrovan.newsapp.CommentActivity;
import com.telrovan.newsapp.R;
import com.telrovan.newsapp.database.BookmarksDatabase;
import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;
import com.parse.ParseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleAdapter extends ArrayAdapter<Post> {

    private final Typeface mTypeface;

    public ArticleAdapter(Context context, int resource, ArrayList<Post> objects) {
        super(context, resource, objects);

        // Reading the font asset once here keeps getView from reloading it for every row; the same
        // typeface is applied to all three text views.
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a view is only inflated when there is none to reuse; that is why
        // header, button and image visibility is set in every branch below.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.article_list_item, parent, false);
        }
        //get header
        LinearLayout header = (LinearLayout) convertView.findViewById(R.id.card_header);
        //get footer
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.card_footer);
        LinearLayout buttons = (LinearLayout) convertView.findViewById(R.id.card_footer_buttons);
        //get textviews
        TextView tv = (TextView) convertView.findViewById(R.id.text1);
        TextView tv2 = (TextView) convertView.findViewById(R.id.text2);
        TextView tv3 = (TextView) convertView.findViewById(R.id.text3);
        //get images
        ImageView iv = (ImageView) convertView.findViewById(R.id.image1);
        //get buttons
        ImageView sharebtn = (ImageView) convertView.findViewById(R.id.shareBtn);
        ImageView bookmarkbtn = (ImageView) convertView.findViewById(R.id.bookmarkBtn);
        ImageView commentbtn = (ImageView) convertView.findViewById(R.id.commentBtn);

        final Post item = this.getItem(position);

        //database
        final BookmarksDatabase mDatabase = new BookmarksDatabase(this.getContext());

        //Ads for the win.
        if (item instanceof AdPost) {
            //hide
            header.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
            tv3.setText("Advertisement");
            //tracking
            Map<String, String> dims = new HashMap<String, String>();
            // The ad's post id is the only dimension, and the event fires again whenever the row
            // is rebound, for example on scrolling back into view.
            dims.put("id", Integer.toString(item.getId()));
            ParseAnalytics.trackEvent("advertisement", dims);
        } else {
            //show
            header.setVisibility(View.VISIBLE);
            buttons.setVisibility(View.VISIBLE);
            //set up bookmark to be right
            if (mDatabase.isBookmarked(item)) {
                bookmarkbtn.setImageResource(R.drawable.ic_action_important);
            } else {
                bookmarkbtn.setImageResource(R.drawable.ic_action_not_important);
            }
            sharebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example: the decoded title, then the URL, then the via string, joined by
                    // single spaces.
                    String mText = Html.fromHtml(item.getTitle_plain()) + " " + item.getUrl() + " " + getContext().getString(R.string.via_text);
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, mText);
                    i.setType("text/plain");
                    getContext().startActivity(i);
                }
            });
            bookmarkbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // State is queried again on click instead of reusing the bind-time result, so
                    // the toggle follows what is actually stored.
                    if (mDatabase.isBookmarked(item)) {
                        mDatabase.unbookmarkPost(item);
                        bookmarkbtn.setImageResource(R.drawable.ic_action_not_important);
                    } else {
                        mDatabase.bookmarkPost(item);
                        bookmarkbtn.setImageResource(R.drawable.ic_action_important);
                    }
                }
            });
            //comments
            commentbtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // The whole post goes into the intent extras under CommentActivity's key.
                    final Intent i = new Intent(getContext(), CommentActivity.class);
                    //values
                    i.putExtra(CommentActivity.BUNDLE_ARTICLE_ITEM, item);
                    //go
                    getContext().startActivity(i);
                }
            });

            //set data for text views
            tv.setText(Html.fromHtml(item.getTitle()).toString());
            tv2.setText(item.getDate());
            // Only the first category is shown. With none, the text is cleared, as a recycled row
            // may still hold an ad's label or another post's category.
            if (item.getCategories().size() > 0) {
                tv3.setText(Html.fromHtml(item.getCategories().get(0).getTitle()));
            } else {
                tv3.setText("");
            }
        }

        //get image
        String imageurl = null;
        // Defaults to true, so list images show unless the user turned them off; ads ignore this
        // setting.
        boolean img_enabled = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("prefs_storage_photosinlist_enabled", true);
        if (img_enabled || item instanceof AdPost) {
            try {
                // Any failure here, such as no custom fields, no "Image" entry or an empty list,
                // falls through to the thumbnail, which is where AdPost's constructor stores its
                // image URL.
                imageurl = item.getCustom_fields().get("Image").get(0);
            } catch (Exception e) {
                Log.d("ImageURL", "failed to get imageurl, falling back on thumbnail");
                imageurl = item.getThumbnail();
            }
        }
        // A null URL means images were disabled for a normal post, or no image was found, so the
        // view is collapsed.
        if (imageurl == null) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously and sets the bitmap on iv when ready.
            Picasso.with(this.getContext()).load(imageurl).into(iv);
        }
        //typefaces
        tv.setTypeface(mTypeface);
        tv2.setTypeface(mTypeface);
        tv3.setTypeface(mTypeface);
        //return
        return convertView;

    }
}
