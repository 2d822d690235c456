/*
 * Loads notes either from the server or from the comic held in memory, keeps only groups with at
 * least one real note, and feeds them to a single ExpandableListAdapter that starts empty. Both
 * loading paths end in showAnnotations, which refreshes the adapter and toggles the empty message.
 * Group data travels as a list plus a map keyed by each group's position written as a string. The
 * static instance lets other classes call the public reload and gotopage methods while the screen
 * is open, and the reader's own static instance is the source of offline data.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Adapters.ExpandableListAdapter;
import com.ixdavan.getebooks.Model.Annotation;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Model.Comment;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Every note of the reader's comic (extra "comic"), grouped by page in an ExpandableListView. A
 * group's first row returns its page under "page"; the others are its notes, which the adapter
 * deletes. Online the notes come from the server, offline from the reader's pages.
 */
public class AnottationsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this screen, so an
     * older instance's teardown never clears a newer one.
     */
    public static AnottationsActivity instance;
    Comic comic;
    Singleton singleton;
    ExpandableListAdapter adapter;
    ExpandableListView anottationsList;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_anottations);
        instance = this;
        singleton = Singleton.getInstance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comic = (Comic) bundle.getSerializable("comic");
        }

        anottationsList = findViewById(R.id.screens_anottations_list);
        emptyText = findViewById(R.id.screens_anottations_empty);
        // The adapter starts with empty data, so the list stays blank until one of the loading
        // paths finishes.
        adapter = new ExpandableListAdapter(this, new ArrayList<Annotation>(), new HashMap<String, List<Comment>>(), comic);
        anottationsList.setAdapter(adapter);

        findViewById(R.id.screens_anottations_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The source is chosen once, at creation: online always asks the server, and offline
        // rebuilds the list from the pages held in memory.
        if (Util.isOnline()) {
            getAllAnottations();
        } else {
            updateLocalAnots();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Returns to the reader on the page with this index. The reader turns its pager to the
     * position, so the index is looked up among the comic's pages.
     */
    public void gotopage(int pageIndex) {
        int position = pageIndex;
        // The loop does not stop at a match, so with duplicate indices the last one wins, and if
        // no page has this index the raw index is sent back. Example: for pages with indices 3, 4,
        // 5, pageIndex 4 gives position 1.
        for (int i = 0; i < comic.getComicPages().size(); i++) {
            if (comic.getComicPages().get(i).getIndex() == pageIndex) {
                position = i;
            }
        }
        Intent data = new Intent();
        data.putExtra("page", position);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reloads the notes from the server, as ReaderActivity.getAllAnottations does. Pages that are
     * not in this comic are dropped.
     */
    public void getAllAnottations() {
        Ion.with(getApplicationContext())
                .load("GET", Connector.getAnotattions(comic.getPublication_id()))
                .userAgent(Connector.getHeaderValue(getApplicationContext()))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // On a network or parse failure the stack trace is printed and the list is
                        // left as it was.
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        // Any code above 299 is logged to Crashlytics with the request URI; codes
                        // that the switch below does not name get no other handling.
                        if (result.getHeaders().code() > 299) {
                            Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                        }
                        switch (result.getHeaders().code()) {
                            case 200:
                                List<Annotation> annotations = new ArrayList<>();
                                HashMap<String, List<Comment>> comments = new HashMap<>();
                                // Each result holds a page number and an annotations array, whose
                                // entries carry a comment text and an id.
                                JsonArray resultsArray = result.getResult().get("results").getAsJsonArray();
                                for (int i = 0; i < resultsArray.size(); i++) {
                                    JsonObject pageObject = resultsArray.get(i).getAsJsonObject();
                                    Annotation annotation = new Annotation(pageObject.get("page").getAsInt());
                                    ArrayList<Comment> pageComments = new ArrayList<>();
                                    JsonArray annotationsArray = pageObject.get("annotations").getAsJsonArray();
                                    for (int j = 0; j < annotationsArray.size(); j++) {
                                        JsonObject commentObject = annotationsArray.get(j).getAsJsonObject();
                                        pageComments.add(new Comment(commentObject.get("comment").getAsString(), commentObject.get("id").getAsInt()));
                                    }
                                    // Index 0 is the "go to page" row of the group.
                                    pageComments.add(0, null);
                                    annotation.setComments(pageComments);
                                    // A group is kept only if it has a real note besides the
                                    // placeholder row and its page id belongs to this comic.
                                    if (pageComments.size() > 1 && hasPage(annotation.getPageId())) {
                                        // The key is the group's index in annotations, read before
                                        // the add, so key "0" pairs with the first group kept, "1"
                                        // with the second, and so on.
                                        comments.put(String.valueOf(annotations.size()), pageComments);
                                        annotations.add(annotation);
                                    }
                                }
                                showAnnotations(annotations, comments);
                                break;
                            case 401:
                                // An unauthorized answer ends the session through the Singleton.
                                singleton.logOut(getBaseContext());
                                break;
                            case 500:
                                Toaster.showToast(getBaseContext(), "Server Error");
                                break;
                        }
                    }
                });
    }

    /**
     * Rebuilds the list from the notes kept on the reader's pages, after a note was deleted
     * offline.
     */
    public void updateLocalAnots() {
        // The reader's comic is preferred while the reader is alive, since its pages carry the
        // notes as changed during this session; otherwise the copy from the intent is used.
        Comic source = ReaderActivity.instance != null ? ReaderActivity.instance.comic : comic;
        List<Annotation> annotations = new ArrayList<>();
        HashMap<String, List<Comment>> comments = new HashMap<>();
        for (int i = 0; i < source.getComicPages().size(); i++) {
            ComicPage page = source.getComicPages().get(i);
            Annotation annotation = page.getAnnotations();
            // This uses the same test as the server path: more than one entry means at least one
            // note besides the first row.
            if (annotation.getComments().size() > 1) {
                // Unlike the server path, the page id here comes from the page itself rather than
                // from a response field.
                annotation.setPageId(page.getId());
                comments.put(String.valueOf(annotations.size()), annotation.getComments());
                annotations.add(annotation);
            }
        }
        showAnnotations(annotations, comments);
    }

    /**
     * This is a linear search by page id, not by index, and it returns false for a comic with no
     * pages.
     */
    private boolean hasPage(int pageId) {
        for (int i = 0; i < comic.getComicPages().size(); i++) {
            if (comic.getComicPages().get(i).getId() == pageId) {
                return true;
            }
        }
        return false;
    }

    private void showAnnotations(List<Annotation> annotations, HashMap<String, List<Comment>> comments) {
        adapter.updateItems(annotations, comments);
        // The empty message is shown only when no group survived the filtering.
        if (annotations.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its font settings apply to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
