/*
 * Renders one Post passed in through its arguments: the header image, title, byline and date go
 * into native views, and the HTML body goes into a WebView, wrapped in a page that links the
 * bundled stylesheet. newInstance stores the post in the argument bundle, onCreate reads it back
 * and loads the two fonts, and onCreateView builds and fills the views from it. Links tapped in
 * the body go either to a new ArticleDisplayActivity, when they carry a site article id, or to the
 * system viewer. The host activity's title follows the post's first category, and its progress bar
 * follows page loading.
 */
package com.telrovan.newsapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrovan.newsapp.models.Category;
import com.telrovan.newsapp.models.Post;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleDisplayFragment extends Fragment {
	private static final String ARG_ARTICLE_ITEM = "article_item";
    private Typeface mTypeface, mTypefaceb;
	private Post mArticleItem;
    /**
     * Prefix and suffix wrapped around the post's HTML, so the body gets a UTF-8 charset, a
     * device-width viewport with zoom off, and the asset stylesheet.
     */
    final private static String header_text = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/style.css\" /></head><body>";
    final private static String footer_text = "</body></html>";

    public ArticleDisplayFragment() {
	    // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item article item
     * @return A new instance of fragment ArticleDisplayFragment.
     */
    public static ArticleDisplayFragment newInstance(Post item) {
	    ArticleDisplayFragment fragment = new ArticleDisplayFragment();
	    Bundle args = new Bundle();
	    // The post travels as a Serializable in the arguments, so the fragment can be rebuilt from
	    // them after recreation.
	    args.putSerializable(ARG_ARTICLE_ITEM, item);
	    fragment.setArguments(args);
	    return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mTypeface= Typeface.createFromAsset(getActivity().getAssets(),
			    "fonts/Roboto-Light.ttf");
        mTypefaceb= Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

	    if (getArguments() != null) {
		    // onCreateView dereferences this without a null check, so the fragment must be made
		    // through newInstance with a post.
		    mArticleItem = (Post) getArguments().getSerializable(ARG_ARTICLE_ITEM);
	    }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_article_display, container, false);
	    WebView mWebView = (WebView) v.findViewById(R.id.webview1);
		ImageView mArticleImageView = (ImageView) v.findViewById(R.id.image1);
        TextView mTitle1 = (TextView) v.findViewById(R.id.title1);
        TextView mTitle2 = (TextView) v.findViewById(R.id.title2);
        TextView mTitle3 = (TextView) v.findViewById(R.id.title3);
        TextView mTitle4 = (TextView) v.findViewById(R.id.title4);
	    String imageurl = null;
	    boolean img_enabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
			    "prefs_storage_photosinarticle_enabled", true);
	    if (img_enabled) {
		    // Prefers the first Large custom field, then the first Image field. A missing key, an
		    // empty list or a null map lands in the catch and leaves imageurl null, which hides
		    // the image view.
		    try {
			    if (mArticleItem.getCustom_fields().containsKey("Large"))
				    imageurl = mArticleItem.getCustom_fields().get("Large").get(0);
			    else
				    imageurl = mArticleItem.getCustom_fields().get("Image").get(0);
		    } catch (Exception e) {
			    Log.d("ImageURL", "failed to get imageurl, falling back on thumbnail");
		    }
	    }

	    if (imageurl != null) {
		    mArticleImageView.setVisibility(ImageView.VISIBLE);
            Picasso.with(getActivity()).load(imageurl).into(mArticleImageView);
	    } else
		    mArticleImageView.setVisibility(ImageView.GONE);

        mTitle1.setText(Html.fromHtml(mArticleItem.getTitle_plain()).toString());
        mTitle2.setText("By: " + mArticleItem.getAuthor().getName());
        mTitle3.setText(mArticleItem.getDate());
        mTitle4.setText("@" + mArticleItem.getAuthor().getNickname());

        mTitle1.setTypeface(mTypefaceb);
        mTitle2.setTypeface(mTypeface);
        mTitle3.setTypeface(mTypeface);
        mTitle4.setTypeface(mTypeface);
		mTitle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
					// Open the author's Twitter profile
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/user?screen_name=" + mArticleItem.getAuthor().getTwitter()));
					startActivity(intent);
                } catch (Exception e) {
                    Log.e("Error ", e.toString());
                }
            }
        });

		mTitle4.setVisibility(View.GONE);

	    mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports progress from 0 to 100 while the activity progress scale runs to
				// 10000, hence the factor; the null check covers a load that still reports after
				// the fragment is detached.
				if (getActivity() != null)
					getActivity().setProgress(progress * 100);
			}
	    });

	    mWebView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A site link whose URL ends in a hyphen and digits, such as one ending -57, opens
				// article 57 by id in a new ArticleDisplayActivity. Site links without such an id
				// fall through to false, so the WebView loads them itself, and every other link
				// goes to whatever app handles ACTION_VIEW.
				if (url.startsWith("http://portal.example") || url.startsWith("http://www.portal.example")) {
					Pattern p = Pattern.compile("-(\\d+)$");
					Matcher m = p.matcher(url);
					if (m.find()) {
						int aid = Integer.parseInt(m.group(1));
						if (aid > 0) {
							Intent intent = new Intent(getActivity(), ArticleDisplayActivity.class);
							intent.putExtra(ArticleDisplayActivity.ARG_ARTICLE_ID, aid);
							startActivity(intent);
							return true;
						}
					}
				} else {
					getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                	return true;
				}
				return false;
			}
		});

        String content = header_text + mArticleItem.getContent() + footer_text;

	    // The base URL lets relative links and images in the body resolve against the site.
	    mWebView.loadDataWithBaseURL(getString(R.string.base_url), content, "text/html", "utf-8", null);
	    mWebView.setBackgroundColor(Color.TRANSPARENT);

	    String title;
	    // The activity title is the first category's title, or the article title when there are no
	    // categories, with HTML decoded to plain text.
	    if (mArticleItem.getCategories().size() > 0) {
		    title = Html.fromHtml(mArticleItem.getCategories().get(0).getTitle()).toString();
	    } else {
			title = Html.fromHtml(mArticleItem.getTitle_plain()).toString();
		}

	    getActivity().setTitle(title);

	    return v;
    }

}
