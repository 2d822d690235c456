/*
 * Runs the full-screen reader for one comic: a swipeable page pager, a thumbnail strip along the
 * bottom, a header and footer that hide themselves, a sliding menu, and a per-page annotation
 * list. onCreate reads the Comic from the intent, builds the pager and strip in initBottomBar,
 * loads annotations from the server or from the downloaded copy, and starts a five-second
 * auto-hide loop. Page changes keep the title counter, the strip selection and the annotation pin
 * in step. The network callbacks rebuild the page lists, either by recreating the activity or by
 * calling resetArgs. When the activity is finishing, onPause hands page-view counts and the last
 * read page to background services.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abangfadli.shotwatch.ScreenshotData;
import com.abangfadli.shotwatch.ShotWatch;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.nineoldandroids.animation.Animator;
import com.ixdavan.getebooks.Adapters.AnotAdapter;
import com.ixdavan.getebooks.Adapters.ComicPagerAdapter;
import com.ixdavan.getebooks.Adapters.SlidePagerAdapter;
import com.ixdavan.getebooks.Model.Annotation;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Model.Comment;
import com.ixdavan.getebooks.Model.OfflineComment;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Service.LastPageUpdaterService;
import com.ixdavan.getebooks.Service.UpdatePageStats;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.CenterLayoutManager;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.CustomViewPager;
import com.ixdavan.getebooks.Utils.KeyboardHelper;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Many animation callbacks write the shared flags headerVisible, footerVisile, slidingMenuVisible
 * and isAnimating. Other methods read these flags to decide whether to show or hide a panel, so
 * the flags only change when an animation ends, not when it is requested.
 */
public class ReaderActivity extends AppCompatActivity {
    @BindView(R.id.annotation_image)
    ImageView annotationImage;
    /**
     * These three values are the request codes passed to startActivityForResult. onActivityResult
     * uses them to tell the page picker, annotation list and settings results apart from any other
     * result.
     */
    public static int ALL_PAGES = 878;
    public static int ANOTATIONS = 444;
    public static int CONFIG = 678;
    /**
     * Set in onCreate and cleared in onDestroy. Network callbacks and PopUpBuilder use it as the
     * current reader.
     */
    public static ReaderActivity instance;
    public CustomViewPager pager;
    ShotWatch mShotWatch;
    SnapHelper helper;
    RelativeLayout helpLayout;
    TextView comicTitleReader;
    Handler handler;
    ImageView closeHelpButton;
    private int currentApiVersion;
    Runnable runnable;
    RelativeLayout headerLayout;
    ComicPagerAdapter pagerAdapter;
    public boolean headerVisible;
    RelativeLayout slidingMenu;
    boolean isAnimating;
    AnotAdapter anotAdapter;
    EditText commentEdittext;
    ImageView openMenu;
    boolean slidingMenuVisible;
    ImageView closeMenuIcon;
    ImageView closeReaderButton;
    public SlidePagerAdapter adapter;
    public RecyclerView recyclerBotton;
    public ListView slidingRecyclerView;
    RelativeLayout activityReader;
    Singleton singleton;
    public boolean zoomed;
    public Comic comic;
    /**
     * Page-view log sent to UpdatePageStats when the reader finishes. Each entry is read as an
     * object with an integer "id", and repeated ids count as repeated views.
     */
    public JsonArray readedPages = new JsonArray();
    /**
     * The counter shows position + 1 over count + 1, so for a comic with 10 thumbnails this is 9
     * when the comic is free or the user is premium, and 10 otherwise.
     */
    int count = 0;
    RelativeLayout footerReader;
    public boolean footerVisile;
    /**
     * One-based position of the page to open. It is the last read page's index plus one, or 0 when
     * nothing was read yet.
     */
    int book_mark;
    /**
     * Reset to true on every activity result. It stays true only for request codes other than the
     * three constants above, and that is what triggers manager.onPurchased().
     */
    boolean purchased = true;

    public SubscriptionManager manager;

    /**
     * Reports whether the active network is connected or connecting. It returns false when there
     * is no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Applies the user's reader settings: the rotation lock and the background colour. onCreate
     * calls it, and onActivityResult calls it again after the settings screen returns.
     */
    public void resetSettings() {

        if (Singleton.getInstance().getUser() != null) {

            // A locked rotation forces portrait. Otherwise the system chooses the orientation.
            if (singleton.getUser().getUserSettings().isReader_rotation_bloqued()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // stored value must be a colour string it accepts, such as "#RRGGBB".
        if (singleton.getUser().getUserSettings().getReader_background() != null) {
            activityReader.setBackgroundColor(Color.parseColor(
                    Singleton.getInstance().getUser().getUserSettings().getReader_background()));
        }
    }

    public JsonArray getReadedPages() {
        return readedPages;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        ButterKnife.bind(this);
        // Publishes this activity before any callback that reads the static instance can run.
        instance = this;
        singleton = Singleton.getInstance();
        handler = new Handler();
        helper = new LinearSnapHelper();


        // Every panel starts hidden. The slide-out animations also set the visibility flags to
        // false when they end.
        slidingMenu.setVisibility(View.GONE);
        hideFooter();
        hideHeader();
        closeSlidingMenu();
        manager = new SubscriptionManager("", this);
        // Counts this opening and may show the promotion pop-up. This must run after manager is
        // created on the line above, because the pop-up receives it.
        openIntersticial();
        // Creates the screenshot watcher here. onResume registers it and onPause unregisters it.
        initScreenshotService();
        // The first flag set asks for sticky immersive mode. On KitKat and later the block below
        // replaces it with only hide-navigation and fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the system clears the fullscreen flag, for example after a swipe
                    // from the screen edge, both flags are applied again so the reader returns to
                    // full screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            });
        }

        // This reads singleton.getUser() and activityReader, so it must come after singleton is
        // assigned.
        resetSettings();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comic = (Comic) bundle.getSerializable("comic");
        }

        // Example: a last read page with index 9 gives book_mark 10. initBottomBar then opens
        // pager item 9.
        if (comic.getLastPageReaded() != null) {
            book_mark = comic.getLastPageReaded().getIndex();
            book_mark = book_mark + 1;
        } else {
            book_mark = 0;
        }


        // Closing the help overlay also brings back the header, which restarts the auto-hide
        // timer, and closes the menu.
        closeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.GONE);
                showHeader();
                closeSlidingMenu();
            }
        });
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("content_id", String.valueOf(comic.getId()));
        AppsFlyerLib.getInstance().trackEvent(this, "af_content_view", eventValue);

        // Returning true consumes every touch on the help overlay, so the pager underneath does
        // not react while help is open.
        helpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // This must come after comic and book_mark are set, because it sizes the counter and
        // positions the pager from them.
        initBottomBar();
        // When online, annotations come from the server. Offline, they come from the annotations
        // saved with a downloaded comic.
        if (isOnline()) {
            getAllAnottations();
        } else {
            initLocalAnot();
        }
        // The auto-hide loop: checkState hides the panels and then reposts itself every 5000 ms.
        // showHeader restarts the countdown.
        runnable = new Runnable() {
            @Override
            public void run() {
                checkState();
            }
        };
        handler.post(runnable);
        showHeader();
        showFooter();

        // The analytics event is only logged when the MainActivity instance exists, because that
        // instance is the context Firebase receives.
        if (!comic.getKind().equals("comic")) {
            Bundle b = new Bundle();
            b.putString("name", comic.getCollection_name());

            if (MainActivity.instance != null)
                FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("collection_comic_selected", b);
        }
    }

    /**
     * Increments the user's count of opened comics. On every third opening a non-premium user sees
     * the PopUpBuilder pop-up. Example: when the count goes from 5 to 6, 6 % 3 == 0, so the pop-up
     * shows.
     */
    private void openIntersticial() {
        Singleton.getInstance().getUser().setComics_opened(Singleton.getInstance().getUser().getComics_opened() + 1);

        String reading_counts = String.valueOf(Singleton.getInstance().getUser().getComics_opened());
        boolean isDivisibleBy3 = ((Singleton.getInstance().getUser().getComics_opened() % 3) == 0);
        if (!Singleton.getInstance().getUser().isPremium() && isDivisibleBy3) {
            PopUpBuilder.init(this, manager);
        }
    }

    /**
     * When a screenshot is detected, the listener deletes the captured image and writes the app
     * logo as a PNG at the same path, so the saved file shows the logo instead of the page.
     */
    private void initScreenshotService() {
        ShotWatch.Listener listener = new ShotWatch.Listener() {
            @Override
            public void onScreenShotTaken(ScreenshotData screenshotData) {
                try {
                    String filePath=screenshotData.getPath();
                    File file = new File(screenshotData.getPath());
                    file.delete();
                    // imageFromDrawable may return null. In that case the next line would throw a
                    // NullPointerException, which the IOException handler does not catch.
                    File final_file=imageFromDrawable(filePath);
                    final_file.createNewFile();



                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        mShotWatch = new ShotWatch(getContentResolver(), listener);

    }

    /**
     * Decodes R.drawable.logo and writes it as a full-quality PNG to the given path. The return
     * inside finally means the method returns the File whenever closing the stream succeeds, even
     * after a failed write, and returns null only if close throws.
     */
    private File imageFromDrawable(String path) {
        FileOutputStream out = null;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        try {
            out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                return new File(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * One tick of the auto-hide loop. The header and footer hide only while the sliding menu is
     * closed, so an open menu keeps them on screen.
     */
    private void checkState() {

        if (headerVisible && !slidingMenuVisible) {
            hideHeader();
            hideFooter();
        }

        // Removing the callback before posting again keeps a single pending tick, even when
        // showHeader has already queued one.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Offline annotation setup for a downloaded comic. Comment lists carry a null placeholder at
     * index 0, so a size above 1 means at least one real comment, and only then is the pin shown.
     */
    public void initLocalAnot() {
        if (comic.isDownloaded(comic.getId())) {
            if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments().size() > 1) {
                showAnnotationPin(true);

            } else {
                showAnnotationPin(false);
            }
            if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations() != null) {
                anotAdapter = new AnotAdapter(comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments(), getApplicationContext());
                slidingRecyclerView.setAdapter(anotAdapter);
            }
        }

    }


    /**
     * Wires the pager and the thumbnail strip to the current comic. onCreate calls it, and so does
     * resetArgs after a new comic is loaded.
     */
    private void initBottomBar() {

        // Example: with 12 thumbnails, a free or premium comic gives count 11 and a counter of
        // "x/12". A locked comic gives count 12 and "x/13".
        if (comic.isFree() || singleton.getUser().isPremium()) {
            count = comic.getComic_thumb().size() - 1;
        } else {
            count = comic.getComic_thumb().size();
        }

        helper.attachToRecyclerView(recyclerBotton);
        // The swipe-out callback fires when the user swipes past the pager's edge.
        pager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {

            }

            @Override
            public void onSwipeOutAtEnd() {
                // The thumbnail list includes pages without an image URL, while the pager holds
                // only pages with one. Swiping past the pager's end before reaching the last
                // thumbnail opens the premium pop-up. Example: 12 thumbnails and 5 pager pages
                // gives 4 != 11, so the pop-up opens.
                if (comic.getComic_thumb().size() - 1 != pager.getCurrentItem()) {
                    PopUpBuilder.init(comic, instance, manager);
                }
            }
        });
        // With no bookmark, or a bookmark on the first page, only the first thumbnail is marked as
        // selected.
        if (book_mark == 0 || book_mark == 1) {
            for (int i = 0; i < comic.getComic_thumb().size(); i++) {
                if (i == 0) {
                    comic.getComic_thumb().get(i).setSelected(true);
                } else {
                    comic.getComic_thumb().get(i).setSelected(false);
                }
            }
        }

        // The strip adapter gets the whole comic. changePage below moves its selection whenever
        // the pager changes page.
        adapter = new SlidePagerAdapter(comic, this);
        recyclerBotton.setAdapter(adapter);
        // Each page change updates the counter, clears the zoom flag, moves the strip selection
        // and scroll, and rebuilds the annotation list for the new page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                comicTitleReader.setText(String.valueOf(position + 1) + "/" + String.valueOf(count + 1));
                zoomed = false;
                adapter.changePage(position);
                recyclerBotton.smoothScrollToPosition(position);
                // Here the pin shows for any non-empty list, and the annotation panel is closed,
                // so the new page's notes appear only after the pin is tapped.
                if (comic.getComicPages().get(position).getAnnotations().getComments().size() > 0) {
                    showAnnotationPin(true);

                    anotAdapter = new AnotAdapter(comic.getComicPages().get(position).getAnnotations().getComments(), getApplicationContext());
                    slidingRecyclerView.setAdapter(anotAdapter);
                    closeAnot();
                } else {
                    showAnnotationPin(false);

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager = findViewById(R.id.pager);

        pagerAdapter = new ComicPagerAdapter(getSupportFragmentManager(), comic);
        pager.setAdapter(pagerAdapter);
        // book_mark is one-based, so subtracting 1 gives the pager index. With no bookmark this is
        // -1, and ViewPager clamps that to the first page.
        pager.setCurrentItem(book_mark - 1);

        // The counter is set once here for the initial page, because setting the current item
        // before the adapter is attached does not call onPageSelected.
        comicTitleReader.setText(String.valueOf(pager.getCurrentItem() + 1) + "/" + String.valueOf(count + 1));
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerBotton.setLayoutManager(layoutManager);

        // For bookmarks beyond page 5 the strip is scrolled near the bookmark. Example: book_mark
        // 10 scrolls the strip to position 7.
        if (book_mark > 5) {
            recyclerBotton.scrollToPosition(book_mark - 3);
        }

        // The panels start hidden. onCreate and resetArgs then show them again right after this.
        hideFooter();
        hideHeader();

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

    }

    /**
     * Slides the footer in. footerVisile becomes true only when the animation ends.
     */
    public void showFooter() {
        YoYo.with(Techniques.SlideInUp)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        footerVisile = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(footerReader);
    }

    /**
     * Slides the menu out and swaps the close icon back to the open icon at the start. When it
     * finishes, it clears the visibility and animation flags and hides the keyboard that the note
     * field may have opened.
     */
    public void closeSlidingMenu() {
        YoYo.with(Techniques.SlideOutRight)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                        closeMenuIcon.setVisibility(View.GONE);
                        openMenu.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        slidingMenuVisible = false;
                        isAnimating = false;
                        hideKeyBoard();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        slidingMenuVisible = false;
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(slidingMenu);
    }

    private void hideKeyBoard() {
        KeyboardHelper.showSoftwareKeyboard(false, this);
    }

    /**
     * Slides the menu in. The menu starts as GONE from onCreate, so it is made visible before the
     * animation plays. slidingMenuVisible becomes true only when the slide ends.
     */
    public void openSlidingMenu() {
        YoYo.with(Techniques.SlideInRight)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                        if (slidingMenu.getVisibility() == View.GONE) {
                            slidingMenu.setVisibility(View.VISIBLE);
                        }
                        closeMenuIcon.setVisibility(View.VISIBLE);
                        openMenu.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                        slidingMenuVisible = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(slidingMenu);
    }

    /**
     * Slides the annotation list up. Only when the slide ends does the list become GONE. The pin
     * click handler tests for GONE, so it keeps treating the list as open until then.
     */
    public void closeAnot() {
        YoYo.with(Techniques.SlideOutUp)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                        slidingRecyclerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(slidingRecyclerView);
    }

    /**
     * Makes the list visible before it slides down, so the slide-in animation plays on a visible
     * view.
     */
    public void openanot() {
        YoYo.with(Techniques.SlideInDown)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        slidingRecyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(slidingRecyclerView);
    }

    /**
     * Restarts the five-second countdown before showing the header, so the header always gets a
     * full five seconds before checkState hides it.
     */
    public void showHeader() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
        YoYo.with(Techniques.SlideInDown)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        headerVisible = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(headerLayout);
    }

    /**
     * Slides the footer out. An open sliding menu is closed first, so the menu does not stay on
     * screen without its footer.
     */
    public void hideFooter() {
        if (slidingMenuVisible) {
            closeSlidingMenu();
        }
        YoYo.with(Techniques.SlideOutDown)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        footerVisile = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(footerReader);
    }


    /**
     * Slides the header out. An open annotation list is closed when the slide starts.
     */
    public void hideHeader() {
        YoYo.with(Techniques.SlideOutUp)
                .duration(400)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (slidingRecyclerView.getVisibility() == View.VISIBLE) {
                            closeAnot();
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        headerVisible = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(headerLayout);
    }

    /**
     * Fetches the current comic's pages again with the user's token and recreates the reader with
     * the new list. The pager list keeps only pages with an image URL, while the thumbnail list
     * keeps every page.
     */
    public void reloadWithFullAcces() {
        Ion.with(MainActivity.instance)
                .load("GET", Connector.getPages(String.valueOf(comic.getId())))
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        Toaster.showToast(instance, "reloadFullAccess");
                        if (e != null) {
                            e.printStackTrace();
                            ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                        } else {

                            // Only 200, 401 and 500 are handled. Any other status code leaves the
                            // reader unchanged.
                            int statusCode = result.getHeaders().code();
                            switch (statusCode) {
                                case 200:
                                    comic.setPageCount(result.getResult().get("count").getAsInt());
                                    // comicPages feeds the thumbnail strip and includes every
                                    // page. comicClone feeds the pager and leaves out pages whose
                                    // image URL is empty.
                                    ArrayList<ComicPage> comicPages = new ArrayList<>();
                                    ArrayList<ComicPage> comicClone = new ArrayList<>();

                                    for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                        ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                        comicPages.add(comicPage);
                                        if(!comicPage.getImage_url().isEmpty()){
                                            comicClone.add(comicPage);
                                        }
                                        // Marks the fetched page whose id matches the stored last
                                        // read page.
                                        if (comic.getLastPageReaded() != null) {
                                            if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                comicPage.setLastReaded(true);
                                            }
                                        }
                                    }

                                    // An empty result only shows an error toast and leaves the
                                    // current comic as it is.
                                    if (comicPages.size() == 0) {
                                        Toaster.showToast(instance, "Ups hubo un error,intentelo mas tarde");
                                    } else {
                                        // A demo comic that is not free gets no rating page. Every
                                        // other comic gets one extra page at the end of both
                                        // lists.
                                        if (comic.isDemo() && !comic.isFree()) {

                                        } else {
                                            // The rating page takes the next index after the last
                                            // fetched page. Example: if the last page has index
                                            // 24, the rating page gets 25 and the page count goes
                                            // up by one.
                                            ComicPage comicPage = new ComicPage();
                                            comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);
                                            comicPage.setRatePage(true);
                                            comicPages.add(comicPage);
                                            comicClone.add(comicPage);
                                            comic.setPageCount(comic.getPageCount() + 1);
                                        }
                                        comic.setComic_thumb(comicPages);
                                        comic.setComicPages(comicClone);
                                        // The recreated activity reads the comic from its intent.
                                        getIntent().putExtra("comic", comic);
                                        recreate();
                                    }


                                    break;
                                case 401:
                                    singleton.logOut(MainActivity.instance);

                                    break;

                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");

                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Loads another comic's pages in the same way as reloadWithFullAcces, but rebuilds the reader
     * in place through resetArgs instead of recreating it. A null comic does nothing.
     */
    public void readNextCollection(Comic comic_) {
        if (comic_ != null) {
            Ion.with(MainActivity.instance)
                    .load("GET", Connector.getPages(String.valueOf(comic_.getId())))
                    .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e != null) {
                                e.printStackTrace();
                                ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                            } else {

                                int statusCode = result.getHeaders().code();
                                switch (statusCode) {
                                    case 200:
                                        // The reader switches to the new comic only on a 200
                                        // response. Until then, errors leave the current comic in
                                        // place.
                                        comic = comic_;
                                        comic.setPageCount(result.getResult().get("count").getAsInt());
                                        ArrayList<ComicPage> comicPages = new ArrayList<>();
                                        ArrayList<ComicPage> comicClone = new ArrayList<>();

                                        for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                            ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                            comicPages.add(comicPage);
                                            if(!comicPage.getImage_url().isEmpty()){
                                                comicClone.add(comicPage);
                                            }
                                            if (comic.getLastPageReaded() != null) {
                                                if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                    comicPage.setLastReaded(true);
                                                }
                                            }
                                        }

                                        if (comicPages.size() == 0) {
                                            Toaster.showToast(instance, "Ups hubo un error,intentelo mas tarde");
                                        } else {
                                            // This check also leaves out the rating page for a
                                            // demo comic that is not free, unless the user is
                                            // premium.
                                            if (comic.isDemo() && !comic.isFree() && !singleton.getUser().isPremium()) {
                                            } else {
                                                ComicPage comicPage = new ComicPage();
                                                comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);
                                                comicPage.setRatePage(true);
                                                comicPages.add(comicPage);
                                                comicClone.add(comicPage);

                                                comic.setPageCount(comic.getPageCount() + 1);
                                            }
                                            comic.setComic_thumb(comicPages);
                                            comic.setComicPages(comicClone);
                                            // The new lists are in place before resetArgs rebuilds
                                            // the views from them.
                                            resetArgs();
                                        }


                                        break;
                                    case 401:
                                        singleton.logOut(MainActivity.instance);

                                        break;

                                    case 500:
                                        Toaster.showToast(MainActivity.instance, "Server Error");

                                        break;
                                }
                            }
                        }
                    });

        }

    }

    /**
     * Repeats onCreate's setup for the comic now held in the comic field, starting from the first
     * page. It sets the overlay listeners, pager and strip, annotations and auto-hide loop, then
     * shows the panels.
     */
    private void resetArgs() {
        book_mark = 0;
        closeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.GONE);
                showHeader();
                closeSlidingMenu();
            }
        });


        helpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        initBottomBar();
        if (isOnline()) {
            getAllAnottations();
        } else {
            initLocalAnot();
        }
        // A new Runnable replaces the old one, so the removeCallbacks calls that follow only match
        // the new instance.
        runnable = new Runnable() {
            @Override
            public void run() {
                checkState();
            }
        };
        handler.post(runnable);
        showHeader();
        showFooter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onDestroy() {

        // Clears the static reference so it no longer points at this activity once it is
        // destroyed, and stops the auto-hide loop that would keep reposting itself.
        instance = null;
        handler.removeCallbacksAndMessages(null);
        // MainActivity.instance is dereferenced without a null check, so this line assumes the
        // main activity is still alive.
        MainActivity.instance.hideLoading();
        super.onDestroy();
    }

    /**
     * Screenshot watching stops whenever the reader pauses. The stats and last-page services start
     * only when the activity is finishing, not on a temporary pause.
     */
    @Override
    protected void onPause() {
        mShotWatch.unregister();

        if (isFinishing()) {

            convertPagesToJsonObjetcts();
            updateLastPage();
        }

        super.onPause();
    }

    /**
     * Handles results from the page picker, the annotation list and the settings screen. Any
     * result with another request code is passed on to the subscription manager as a purchase
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        purchased = true;

        if (requestCode == ALL_PAGES) {
            purchased = false;
            if (resultCode == RESULT_OK) {
                // The extras "position" and "page" are unboxed to int, so each must hold an
                // Integer. The panels are hidden after the jump so the chosen page is not covered.
                pager.setCurrentItem((int) data.getExtras().get("position"));
                if (headerVisible) {
                    hideHeader();
                    hideFooter();
                }
            }
        }

        if (requestCode == ANOTATIONS) {
            purchased = false;
            if (resultCode == RESULT_OK) {
                pager.setCurrentItem((int) data.getExtras().get("page"));
                if (headerVisible) {
                    hideHeader();
                    hideFooter();

                }
            }
        }
        // After settings return, the singleton is read again and the settings applied again.
        // book_mark is also recomputed with the same one-based rule used in onCreate.
        if (requestCode == CONFIG) {
            purchased = false;
            singleton = Singleton.getInstance();
            resetSettings();
            if (comic.getLastPageReaded() == null) {
                book_mark = 0;
            } else {
                book_mark = comic.getLastPageReaded().getIndex() + 1;
            }

        }
        // Still true only when none of the three request codes above matched.
        if (purchased) {
            manager.onPurchased();
        }


    }

    /**
     * Turns the view log into one entry per page id with a view count, then sends it with a
     * timestamp to UpdatePageStats. Example: ids [4, 7, 4] first become [{4,2},{7,1},{4,2}], and
     * after duplicates are removed they become [{4,2},{7,1}].
     */
    private void convertPagesToJsonObjetcts() {
        JsonArray jsonArray = new JsonArray();

        // First pass: each entry is replaced by its id and the number of times that id appears, so
        // duplicates remain for now.
        for (int i = 0; i < readedPages.size(); i++) {
            int id = readedPages.get(i).getAsJsonObject().get("id").getAsInt();
            int count = 0;
            for (int j = 0; j < readedPages.size(); j++) {

                int id_2 = readedPages.get(j).getAsJsonObject().get("id").getAsInt();
                if (id == id_2) {
                    count++;
                }

            }
            JsonObject pageObect = new JsonObject();
            pageObect.addProperty("id", id);
            pageObect.addProperty("views", count);
            jsonArray.add(pageObect);

        }
        // Second pass: for each entry, every later or earlier entry with the same id is removed,
        // which leaves the first occurrence of each id.
        for (int i = 0; i < jsonArray.size(); i++) {

            int id = jsonArray.get(i).getAsJsonObject().get("id").getAsInt();

            for (int j = 0; j < jsonArray.size(); j++) {
                if (i != j && id == jsonArray.get(j).getAsJsonObject().get("id").getAsInt()) {
                    // The next entry moves into j, so j is looked at again.
                    jsonArray.remove(j--);
                }

            }
        }

        // readedPages now holds the counted form, so anything read from it after this point sees
        // entries with "views".
        readedPages = jsonArray;
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Locale.US keeps the digits in the date string ASCII whatever the device locale is.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String formattedDate = df.format(c.getTime());
        JsonObject readedObject = new JsonObject();
        readedObject.add("pages", readedPages);
        readedObject.addProperty("date", formattedDate);
        Intent msgIntent = new Intent(this, UpdatePageStats.class);
        msgIntent.putExtra("pagesObject", readedObject.toString());

        // The service starts only when at least one page was recorded.
        if (readedPages.size() > 0) {
            startService(msgIntent);
        }
    }


    /**
     * Passes the comic and its last read page index to LastPageUpdaterService. It does nothing
     * when no last read page is set.
     */
    private void updateLastPage() {

        if (comic.getLastPageReaded() != null) {
            Log.v("LAST READED", String.valueOf(comic.getLastPageReaded().getIndex()));
            Intent msgIntent = new Intent(this, LastPageUpdaterService.class);
            msgIntent.putExtra("comic", comic);
            msgIntent.putExtra("last_page", comic.getLastPageReaded().getIndex());
            startService(msgIntent);
        }

    }

    public void setVisibilityHeader(int visibilityHeader) {
        headerLayout.setVisibility(visibilityHeader);
    }

    /**
     * Each time the window regains focus, for example after a dialog or another activity, the full
     * sticky immersive flag set is applied again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION


                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                            | View.SYSTEM_UI_FLAG_FULLSCREEN

                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

    }

    /**
     * Shows or removes the pin that opens the current page's annotation list. GONE also frees its
     * layout space.
     */
    public void showAnnotationPin(boolean show) {
        if (show) {
            annotationImage.setVisibility(View.VISIBLE);
        } else {
            annotationImage.setVisibility(View.GONE);

        }
    }

    /**
     * Pairs with the unregister call in onPause, so screenshot watching runs only while the reader
     * is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mShotWatch.register();

    }

    /**
     * Butter Knife sends clicks from all these views here, and the switch below picks the action
     * by view id.
     */
    @OnClick({R.id.saveNotes,R.id.viewAllPages, R.id.openMenu, R.id.viewAnotations, R.id.configurationReader, R.id.help, R.id.annotation_image, R.id.closeReaderButton})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.viewAllPages:
                Intent intent_ = new Intent(this, AllPagesActivity.class);
                intent_.putExtra("comic", comic);
                startActivityForResult(intent_, ALL_PAGES);
                break;

            case R.id.saveNotes:
                // A downloaded comic with no connection stores the note as an offline comment. The
                // check for empty text applies only to the online path.
                if (comic.isDownloaded(comic.getId()) && !Util.isOnline()) {
                    addNewOfflineComment(commentEdittext.getText().toString(), comic.getComicPages().get(pager.getCurrentItem()).getId());
                } else {
                    if (!commentEdittext.getText().toString().isEmpty()) {
                        saveNote(commentEdittext.getText().toString(), comic.getComicPages().get(pager.getCurrentItem()).getId());
                    }
                }
                break;
            // Toggles are ignored while a menu or annotation animation is running, so a second tap
            // cannot start a conflicting slide.
            case R.id.openMenu:
                if (!isAnimating) {
                    if (slidingMenuVisible) {
                        closeSlidingMenu();
                    } else {
                        openSlidingMenu();
                    }
                }
                break;
            case R.id.viewAnotations:
                Intent intent = new Intent(this, AnottationsActivity.class);
                intent.putExtra("comic", comic);
                startActivityForResult(intent, ANOTATIONS);
                break;
            case R.id.configurationReader:
                Intent intent2 = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent2, CONFIG);

                break;

            case R.id.help:
                helpLayout.setVisibility(View.VISIBLE);
                showHeader();
                closeSlidingMenu();

                break;
            // Tapping the pin opens the annotation list when it is GONE and closes it otherwise.
            case R.id.annotation_image:
                if (slidingRecyclerView.getVisibility() == View.GONE) {
                    openanot();
                } else {
                    closeAnot();
                }
                break;


            case R.id.closeReaderButton:
                finish();
                break;
        }
    }

    /**
     * Records a note written offline in two places: the user's queue of offline comments, and the
     * current page's annotation list, so it appears right away. Then it saves the user's copy of
     * the comic.
     */
    private void addNewOfflineComment(String message, int page_id) {

        OfflineComment offlineComment = new OfflineComment();
        offlineComment.setMessage(message);
        offlineComment.setPage_id(page_id);
        Comment comment = new Comment();
        comment.setComment(message);
        Annotation annotation = comic.getComicPages().get(pager.getCurrentItem()).getAnnotations();
        annotation.setPageId(page_id);
        // The queued OfflineComment holds only the message and page id.
        singleton.getUser().getOfflineComments().add(offlineComment);
        if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments().size() == 0) {
            // A null entry at index 0 gives the list the same shape as the lists built from the
            // server, so the size check below means there is at least one real note.
            comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments().add(0, null);
        }
        annotation.getComments().add(comment);
        if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments().size() > 1) {
            showAnnotationPin(true);
        } else {
            showAnnotationPin(false);
        }
        if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations() != null) {
            anotAdapter = new AnotAdapter(comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments(), getApplicationContext());
            slidingRecyclerView.setAdapter(anotAdapter);
            Toaster.showToast(getBaseContext(), "Nota guardada!");

            commentEdittext.setText("");

        }
        // getComicByID is expected to find this comic in the user's data. The updated pages are
        // copied there before singleton.save() writes them.
        singleton.getUser().getComicByID(comic.getId()).setComicPages(comic.getComicPages());
        singleton.save();


        Bundle b = new Bundle();
        b.putString("name", comic.getName());

        if (MainActivity.instance != null)
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_annotation", b);

    }

    /**
     * Fetches every annotation for the comic's publication and attaches each one to the page with
     * a matching id. It then refreshes the current page's pin and list and saves the pages into
     * the downloaded copy, if there is one.
     */
    public void getAllAnottations() {
        // Existing annotations are cleared first, so pages with no server annotations end up with
        // none.
        comic.clearAnottations();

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

                        if (e != null) {


                        } else {
                            // Any status above 299 is logged to Crashlytics with the request URI.
                            // Request exceptions are ignored and change nothing.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            int statusCode = result.getHeaders().code();

                            switch (statusCode) {

                                case 200:
                                    // Each result holds a page id and its array of annotation
                                    // objects, and each annotation object gives a comment string
                                    // and an id.
                                    JsonArray resultsArray = result.getResult().get("results").getAsJsonArray();
                                    if (resultsArray.size() != 0) {
                                        for (int i = 0; i < resultsArray.size(); i++) {
                                            Annotation annotation = new Annotation(resultsArray.get(i).getAsJsonObject().get("page").getAsInt());
                                            ArrayList<Comment> comments = new ArrayList<>();

                                            JsonArray annotationsarray = result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject().get("annotations").getAsJsonArray();

                                            for (int j = 0; j < annotationsarray.size(); j++) {
                                                JsonObject commentObject = annotationsarray.get(j).getAsJsonObject();
                                                comments.add(new Comment(commentObject.get("comment").getAsString(), commentObject.get("id").getAsInt()));
                                            }

                                            // The null at index 0 is the placeholder that the
                                            // size-above-1 checks rely on.
                                            comments.add(0, null);
                                            annotation.setComments(comments);
                                            // Every page whose id equals the annotation's page id
                                            // receives the same Annotation object.
                                            for (int j = 0; j < comic.getComicPages().size(); j++) {
                                                if (comic.getComicPages().get(j).getId() == annotation.getPageId()) {
                                                    comic.getComicPages().get(j).setAnnotations(annotation);
                                                }
                                            }
                                        }

                                    }

                                    // This runs for an empty result too, so the pin and list
                                    // always match the current page after a 200 response.
                                    if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments().size() > 1) {
                                        showAnnotationPin(true);
                                    } else {
                                        showAnnotationPin(false);
                                    }
                                    if (comic.getComicPages().get(pager.getCurrentItem()).getAnnotations() != null) {
                                        anotAdapter = new AnotAdapter(comic.getComicPages().get(pager.getCurrentItem()).getAnnotations().getComments(), getApplicationContext());
                                        slidingRecyclerView.setAdapter(anotAdapter);

                                    }


                                    // If this comic is among the downloads, the downloaded copy
                                    // takes the refreshed pages and is saved, so offline reading
                                    // shows the same notes.
                                    for (int i = 0; i < singleton.getUser().getDownloadedComics().size(); i++) {
                                        if (singleton.getUser().getDownloadedComics().get(i).getId() == comic.getId()) {

                                            singleton.getUser().getDownloadedComics().get(i).setComicPages(comic.getComicPages());
                                            singleton.save();

                                        }
                                    }
                                    break;
                                case 401:
                                    singleton.logOut(getBaseContext());

                                    break;

                                case 500:
                                    Toaster.showToast(getBaseContext(), "Server Error");

                                    break;
                            }

                        }
                    }
                });
    }

    /**
     * Posts a note for the given page id. Both 200 and 201 count as success: the field is cleared,
     * the pin is shown, and annotations are fetched again so the new note appears.
     */
    private void saveNote(String comment, int page) {
        Ion.with(this).load("POST", Connector.saveNote())
                .userAgent(Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("comment", comment)
                .setBodyParameter("page", String.valueOf(page))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e != null) {


                        } else {

                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            int statusCode = result.getHeaders().code();

                            // 401 logs the user out and 500 shows a toast. Other statuses only
                            // produce the Crashlytics log above.
                            switch (statusCode) {
                                case 200:
                                    Toaster.showToast(getBaseContext(), "Nota guardada!");

                                    commentEdittext.setText("");
                                    showAnnotationPin(true);
                                    getAllAnottations();

                                    Bundle b = new Bundle();
                                    b.putString("name", comic.getName());

                                    if (MainActivity.instance != null)
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_annotation", b);
                                    break;
                                case 201:
                                    showAnnotationPin(true);

                                    Toaster.showToast(getBaseContext(), "Nota guardada!");


                                    commentEdittext.setText("");

                                    getAllAnottations();

                                    Bundle b_ = new Bundle();
                                    b_.putString("name", comic.getName());

                                    if (MainActivity.instance != null)
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_annotation", b_);
                                    break;
                                case 401:
                                    singleton.logOut(getBaseContext());

                                    break;

                                case 500:
                                    Toaster.showToast(getBaseContext(), "Server Error");

                                    break;
                            }

                        }
                    }
                });
    }

    /**
     * Opens the premium pop-up for the current comic, with this reader and its subscription
     * manager.
     */
    public void launchPremium() {
        PopUpBuilder.init(comic, instance, manager);
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to the views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
