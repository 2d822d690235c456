/*
 * Builds a grid of page previews with PagesPreviewAdapter from the comic passed in the intent, and
 * hands the chosen grid position back to the screen that started it for a result. The tap handler
 * chooses between returning that position and calling launchPremium on the reader through its
 * static instance.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdavan.getebooks.Adapters.PagesPreviewAdapter;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The thumbnails of every page of the reader's comic (extra "comic"). A tap returns the page's
 * position under "position"; a page beyond the demo opens the paywall instead, as the reader's
 * page strip does.
 */
public class AllPagesActivity extends AppCompatActivity {

    /**
     * Deserialized from the intent extras; stays null when the intent carries no extras.
     */
    Comic comic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_all_pages);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comic = (Comic) bundle.getSerializable("comic");
        }

        GridView grid = findViewById(R.id.screens_all_pages_grid);
        grid.setAdapter(new PagesPreviewAdapter(this, comic));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is locked only when all three hold: the comic is not free, the user is not
                // premium, and the position is at or past the number of pages the comic holds.
                // Example: with 5 pages, a free user tapping position 5 of a paid comic reaches
                // the paywall, while position 4 is returned.
                if (!comic.isFree() && !Singleton.getInstance().getUser().isPremium()
                        && position >= comic.getComicPages().size()) {
                    // With no live reader, the locked tap does nothing and this screen stays open.
                    if (ReaderActivity.instance != null) {
                        ReaderActivity.instance.launchPremium();
                    }
                } else {
                    // RESULT_OK with the extra tells the caller a page was picked; the close
                    // button finishes with no result set.
                    Intent data = new Intent();
                    data.putExtra("position", position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        findViewById(R.id.screens_all_pages_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its font settings apply to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
