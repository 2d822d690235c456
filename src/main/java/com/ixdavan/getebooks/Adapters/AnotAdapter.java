/*
 * Backs the list of one page's comments in the reader and handles deleting them. The constructor
 * works on a copy with null entries removed, so positions count only real comments. A comment with
 * a server id is deleted online with a DELETE request. Any other delete edits ReaderActivity's
 * current page in place, then either drops the matching pending offline comment or queues the id
 * for later deletion, saving the user through Singleton. ReaderActivity.instance, its comic and
 * its pager must exist while rows are clicked.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Model.Comment;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AnotAdapter extends BaseAdapter {
    ArrayList<Comment> commentArrayList;

    Context context;
    Singleton singleton;

    public AnotAdapter(ArrayList<Comment> annotationArrayList, Context context) {
        // ArrayList.clone is shallow: the Comment objects are shared, but removals here leave the
        // caller's list unchanged.
        this.commentArrayList = (ArrayList<Comment>) annotationArrayList.clone();
        this.context = context;
        // Removes every null, not just the first, because removeAll drops all entries equal to any
        // element of the singleton set.
        this.commentArrayList.removeAll(Collections.singleton(null));
        singleton = Singleton.getInstance();
    }

    @Override
    public int getCount() {
        return commentArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = commentArrayList.get(position);
        // Rows are reused, and only a fresh row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.anot_row, null);
        }

        TextView anotation_text = convertView.findViewById(R.id.anot_text);
        ImageView delete_image = convertView.findViewById(R.id.delete_comment);

        // The listener is replaced on every call, so a reused row deletes the comment it now shows
        // rather than an earlier one.
        delete_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id of 0 means the comment never reached the server, so it can only be removed
                // locally, even when online.
                if (Util.isOnline() && comment.getComment_id() != 0) {
                    deleteComment(String.valueOf(comment.getComment_id()), comment);
                } else {
                    // Stays -1 when no pending offline comment is removed.
                    int download_pos = -1;
                    // Matches the page's comments by text, ignoring case, since offline comments
                    // have no id. Only the first match is removed.
                    for (int i = 0; i < ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().size(); i++) {
                        if (ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().get(i) != null) {
                            if (ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().get(i).getComment().equalsIgnoreCase(comment.getComment())) {
                                ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().remove(i);
                                commentArrayList.remove(position);
                                notifyDataSetChanged();
                                if (ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().size() == 1) {
                                    ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getAnnotations().getComments().remove(0);
                                }
                                // The reader's annotation pin stays shown only while this list
                                // still has rows.
                                if (commentArrayList.size() == 0) {
                                    ReaderActivity.instance.showAnnotationPin(false);

                                } else {
                                    ReaderActivity.instance.showAnnotationPin(true);
                                }
                                break;
                            }
                        }
                    }

                    if (comment.getComment_id() == 0) {
                        // Comment was created offline: drop it from the pending offline list
                        for (int i = 0; i < singleton.getUser().getOfflineComments().size(); i++) {

                            if (comment.getComment().equalsIgnoreCase(singleton.getUser().getOfflineComments().get(i).getMessage())) {
                                // Matching text is not enough: the pending entry must also belong
                                // to the page the reader is on, so equal notes on other pages are
                                // kept.
                                if (ReaderActivity.instance.comic.getComicPages().get(ReaderActivity.instance.pager.getCurrentItem()).getId() == singleton.getUser().getOfflineComments().get(i).getPage_id()) {
                                    download_pos = i;
                                    singleton.getUser().getOfflineComments().remove(i);
                                    singleton.save();
                                    break;
                                }
                            }
                        }
                        if (download_pos != -1) {
                            // download_pos indexes the offline notes, so the copy is found by id.
                            singleton.getUser().getComicByID(ReaderActivity.instance.comic.getId()).setComicPages(ReaderActivity.instance.comic.getComicPages());
                            singleton.save();
                        }
                    } else {
                        // Queue the deletion for when the device is back online
                        singleton.getUser().getDelete_comments().add(comment.getComment_id());
                        singleton.save();
                    }

                }
            }
        });

        anotation_text.setText(comment.getComment());

        return convertView;
    }

    private void deleteComment(String annotation_id, final Comment comment) {

        // Sends a DELETE with the user's token, the device language and the app's User-Agent. The
        // outcome arrives in the callback.
        Ion.with(context)
                .load("DELETE", Connector.deleteNote(annotation_id))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("User-Agent", Connector.getHeaderValue(context))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        // A transport failure (non-null e) ends here with nothing shown and the
                        // row left in place.
                        if (e == null) {
                            // Any status above 299 is logged to Crashlytics with the request URI,
                            // including the 401 and 500 handled below.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            // Statuses other than 204, 401 and 500 have no effect; for example, a
                            // 404 leaves the row in place.
                            switch (result.getHeaders().code()) {
                                // 204 is the only success case: the comment's row is removed and
                                // the reader refetches annotations.
                                case 204:
                                    // Removes by object rather than position, since the list may
                                    // have shifted while the request was in flight.
                                    commentArrayList.remove(comment);
                                    notifyDataSetChanged();
                                    ReaderActivity.instance.getAllAnottations();
                                    break;

                                case 401:
                                    // A 401 means the token was refused, so the user is logged
                                    // out.
                                    singleton.logOut(context);
                                    break;

                                case 500:
                                    Toaster.showToast(context, "Server Error");
                                    break;
                            }
                        }

                    }
                });
    }

}
