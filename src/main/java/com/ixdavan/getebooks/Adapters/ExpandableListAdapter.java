/*
 * Shows a comic's annotations as an expandable list. Each group is one annotated page with its
 * thumbnail, page label and comment count, and its children are a leading "go to page" row
 * followed by that page's comments. Child counts come from a map keyed by group position as a
 * string, while comment text is read from the Annotation itself. When online and the comment has a
 * server id, deleting it sends a DELETE request. Otherwise the copies held by
 * ReaderActivity.instance and the Singleton user are edited and saved, and the activities are
 * asked to reload annotations through their static instance fields.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.AnottationsActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Model.Annotation;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Model.Comment;
import com.ixdavan.getebooks.Model.OfflineComment;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Shared Singleton that supplies the user, the token and save(). deleteComment reassigns it
     * from getInstance before each request.
     */
    Singleton singleton = Singleton.getInstance();

    private Context _context;
    private List<Annotation> _listDataHeader; // group headers
    // child comments keyed by group position
    private HashMap<String, List<Comment>> _listDataChild;


    /**
     * The comic whose pages are matched by id to annotation page ids, for labels, thumbnails and
     * the go-to-page jump. Its id also selects the downloaded copy to update.
     */
    Comic comic;

    public ExpandableListAdapter(Context context, List<Annotation> listDataHeader,
                                 HashMap<String, List<Comment>> listChildData, Comic comic) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.comic = comic;
    }


    /**
     * Replaces both collections by reference and redraws. The map keys must still be group
     * positions as strings, matching the new header list.
     */
    public void updateItems(List<Annotation> listDataHeader,
                            HashMap<String, List<Comment>> listChildData) {
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the child list using the same key convention. For example, group 2 reads the
        // entry under "2".
        return this._listDataChild.get(String.valueOf(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Rows are recycled, so both icons' visibility and the text are set again below on every
        // bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        ImageView deleteComment = (ImageView) convertView.findViewById(R.id.deleteComment);
        ImageView gotoPage = (ImageView) convertView.findViewById(R.id.goToPAge);
        TextView commentText = (TextView) convertView.findViewById(R.id.commentText);

        // Position 0 is always the go-to-page row. Comment rows start at index 1 and read the
        // comment at the same index in the annotation's list, so index 0 of that list is never
        // shown.
        if (childPosition == 0) {

            gotoPage.setVisibility(View.VISIBLE);
            deleteComment.setVisibility(View.GONE);

            commentText.setText("Ir a la página");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Every page whose id equals the group's page id triggers gotopage with that
                    // page's index. The loop does not stop at the first match.
                    for (int i = 0; i < comic.getComicPages().size(); i++) {
                        ComicPage comicPage = comic.getComicPages().get(i);

                        if (comicPage.getId() == _listDataHeader.get(groupPosition).getPageId()) {
                            AnottationsActivity.instance.gotopage(comicPage.getIndex());
                        }
                    }

                }
            });


        } else {
            deleteComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {



                    final Comment comment = _listDataHeader.get(groupPosition).getComments().get(childPosition);


                    // The remote path runs only when the device is online and the comment has a
                    // nonzero server id. Otherwise the comment is removed locally.
                    if (Util.isOnline() && comment.getComment_id() != 0) {
                        //don't delete local comments
                        //call to delete remote comment only if comment sent by server, otherwise search local comment and  delete it
                        deleteComment(String.valueOf(_listDataHeader.get(groupPosition).getComments().get(childPosition).getComment_id()), childPosition, groupPosition);

                    } else {
                        // download_pos stays -1 if this comic is not among the user's downloads,
                        // which then hold no copy to update.
                        // pageNumber stays 0 if no page id matches.
                        int download_pos = -1;
                        int pageNumber = 0;


                        // Finds the page in ReaderActivity's comic by id. If several pages match,
                        // the last one wins.
                        for (int j = 0; j < ReaderActivity.instance.comic.getComicPages().size(); j++) {

                            if(ReaderActivity.instance.comic.getComicPages().get(j).getId() == _listDataHeader.get(groupPosition).getPageId()) {
                                pageNumber = j;
                            }

                        }

                        // Walks that page's comments, skipping null entries, and stops after the
                        // first text match has been removed and saved.
                        for (int i = 0; i < ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().size(); i++) {

                            if (ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().get(i) != null) {
                                // Comments are matched by text, ignoring case, not by id. Only the
                                // first match is removed.
                                if (ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().get(i).getComment().equalsIgnoreCase(comment.getComment())) {

                                    ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().remove(i);

                                    // If one entry is left after the removal, the entry at index 0
                                    // is removed too, emptying the list. For example, two entries
                                    // with one removed leaves none.
                                    if (ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().size() == 1) {

                                        ReaderActivity.instance.comic.getComicPages().get(pageNumber).getAnnotations().getComments().remove(0);

                                    }

                                    // Locates this comic among the user's downloaded comics by id.
                                    // If there are duplicates, the last position is kept.
                                    for (int n = 0; n < singleton.getUser().getDownloadedComics().size(); n++) {
                                        if (singleton.getUser().getDownloadedComics().get(n).getId() == comic.getId()) {
                                            download_pos = n;
                                        }
                                    }

                                    //at this point we are deleting the comment from local users data for this comic


                                    if (download_pos != -1) {
                                        // The downloaded copy receives ReaderActivity's page list,
                                        // which now lacks the comment. This happens before the
                                        // user is saved and both activities reload their local
                                        // annotations.
                                        singleton.getUser().getDownloadedComics().get(download_pos).setComicPages(ReaderActivity.instance.comic.getComicPages());
                                    }
                                    singleton.save();
                                    ReaderActivity.instance.initLocalAnot();
                                    AnottationsActivity.instance.updateLocalAnots();
                                    break;



                                }
                            }
                        }

                        /*Comment hasn't remote id, it means it was an offline comment - delete from offline
                        * we save into user local data*/

                        if(comment.getComment_id() == 0){

                            // Offline comments are matched by text and page id. The first match is
                            // removed and saved.
                            for (int i = 0; i < singleton.getUser().getOfflineComments().size(); i++) {



                                    // Uses pageNumber from the loop above, so when no page id
                                    // matched, page 0's id is the one compared.
                                    if (comment.getComment().equalsIgnoreCase(singleton.getUser().getOfflineComments().get(i).getMessage()) &&
                                            ReaderActivity.instance.comic.getComicPages().get(pageNumber).getId() == singleton.getUser().getOfflineComments().get(i).getPage_id()) {

                                        singleton.getUser().getOfflineComments().remove(i);
                                        singleton.save();
                                        break;
                                    }



                            }

                        } else {
                            // Reached only while offline: a comment that has a server id is queued
                            // by id in the user's delete_comments list and saved.
                            singleton.getUser().getDelete_comments().add(comment.getComment_id());
                            singleton.save();
                        }

                        // Reached while online only for a comment with id 0. Its local removal is
                        // then followed by a full reload of annotations.
                        if (Util.isOnline()) {
                            //if connection available refresh annotations
                            AnottationsActivity.instance.getAllAnottations();
                        }

                    }

                }
            });


            // Text comes from the Annotation's own comments list at childPosition, not from
            // _listDataChild. Both must stay aligned for the rows to match the count.
            commentText.setText(_listDataHeader.get(groupPosition).getComments().get(childPosition).getComment());

            gotoPage.setVisibility(View.GONE);
            deleteComment.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Deletes a remote comment and refreshes the annotations on success.
     */
    private void deleteComment(String annotation_id, final int childPosition, final int groupPosition) {
        singleton = Singleton.getInstance();

        // Sends the DELETE with token, language and user-agent headers, and asks for the response
        // so that its status can be switched on.
        Ion.with(this._context)
                .load("DELETE", Connector.deleteNote(annotation_id))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("User-Agent", Connector.getHeaderValue(_context))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        if (e == null) {

                            // Codes of 300 and above are logged to Crashlytics with the request
                            // URI. A transport error (e not null) falls through with no message.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            switch (result.getHeaders().code()) {


                                case HttpURLConnection.HTTP_OK:
                                case HttpURLConnection.HTTP_CREATED:
                                    break;

                                case HttpURLConnection.HTTP_NO_CONTENT:




                                    // On 204, both activities re-fetch annotations from the
                                    // server; this adapter does not edit its own lists.
                                    AnottationsActivity.instance.getAllAnottations();
                                    ReaderActivity.instance.getAllAnottations();

                                    break;


                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                    // A 401 logs the user out through the Singleton.
                                    singleton.logOut(_context);
                                    break;


                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                    Toaster.showToast(_context, "Server Error");
                                    break;

                            }

                        }
                    }
                });


    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return this._listDataChild.get(String.valueOf(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        final TextView lblListHeader = (TextView) convertView.findViewById(R.id.pageNumber);
        final TextView commentCount = (TextView) convertView.findViewById(R.id.commentsCount);
        final ImageView anotation_image_page = (ImageView) convertView.findViewById(R.id.anotation_image_page);

        Annotation annotation = (Annotation) getGroup(groupPosition);

        // Subtracts one for the entry at index 0, which is never shown as a comment. For example,
        // four entries show 3.
        commentCount.setText(String.valueOf(annotation.getComments().size() - 1));

        for (int i = 0; i < comic.getComicPages().size(); i++) {
            ComicPage comicPage = comic.getComicPages().get(i);
            if (comicPage.getId() == annotation.getPageId()) {
                // Page indexes are zero-based, so index 0 is labelled Pagina 1.
                lblListHeader.setText("Pagina " + String.valueOf(comicPage.getIndex() + 1));

                // Downloaded comics take the thumbnail path at the same list position i as the
                // page, so comic_thumb must be ordered like getComicPages. Other comics load the
                // page's own thumb_image.
                if(comic.isDownloaded(comic.getId())) {
                    Glide.with(_context)
                            .load(comic.getComic_thumb().get(i).getThumbnail_path())
                            .into(anotation_image_page);
                } else {
                    Glide.with(_context)
                            .load(comicPage.getThumb_image())
                            .into(anotation_image_page);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
