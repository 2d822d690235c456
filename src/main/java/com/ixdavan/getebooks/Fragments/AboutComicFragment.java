/*
 * Shows one comic's detail screen and drives reading, downloading and favourites from it. onCreate
 * takes the Comic from the arguments, and onCreateView binds the views and calls init. Online,
 * init fills the views at once when the comic has a kind, then loadComic replaces the comic with
 * the server's copy, repaints and starts two loadRow requests; offline, the stored download is
 * shown instead. onViewClicked routes taps to fav or defav, Share, readComic or readDownloaded, or
 * downloadComic, and each sends an Ion request whose callback updates the comic field and the
 * views. Downloads chain downloadFile calls one file at a time and end in downloadFinished or
 * downloadFailed, while the static instance and MainActivity.instance tie the screen to the host
 * activity and the reader.
 */
package com.ixdavan.getebooks.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Adapters.AuthorAboutAdapter;
import com.ixdavan.getebooks.Adapters.ComicShowCaseAdapter;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.ProgressPercentage;
import com.ixdavan.getebooks.Utils.Share;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The detail screen of one comic: cover, texts, stars, favourite, share, read and download, plus
 * the author's other comics and the related publications. The Comic arrives as an argument, often
 * holding only its id; online it is always reloaded from the server, offline the downloaded copy
 * is shown.
 */
public class AboutComicFragment extends NoHeaderFragment {

    /**
     * The detail on screen, if any. The reader's page strip updates its comic's last page.
     */
    public static AboutComicFragment instance;
    /**
     * Starts as the argument copy and is replaced by the server response or by the stored
     * download, so callbacks always read the current object rather than the one the screen opened
     * with.
     */
    public Comic comic;

    /**
     * Set by ButterKnife.bind in onCreateView, so they are null before the view exists; callbacks
     * that may run after the screen leaves check isAdded or lineProgress first.
     */
    RelativeLayout headerAbout;
    RelativeLayout layoutSynopsis;
    ImageView downloadedComicOk;
    ImageView imgAboutComic;
    ImageView downloadComic;
    ImageView shareBtn;
    ImageView imgFav;
    TextView relatedPublicationTv;
    TextView relatedAuthorTv;
    TextView titleSynopsis;
    TextView downloadSize;
    TextView tbCategorie;
    TextView tvSynopsis;
    TextView pageCount;
    TextView pageViews;
    TextView tvAuthor;
    TextView tvTitle;
    View backgroundImg;
    RecyclerView rvAboutComicAuthor;
    RecyclerView rvAuthorRElated;
    RecyclerView rvRelated;
    SimpleRatingBar starAbout;
    CircleProgressBar lineProgress;
    NestedScrollView nestedScrollView;
    Unbinder unbinder;

    /**
     * Taken in onCreate; it supplies the user (token, premium flag, downloads) and the save and
     * logOut calls used by every request below.
     */
    Singleton singleton;

    public AboutComicFragment() {
        // Required empty public constructor
    }

    public static AboutComicFragment newInstance(Comic comic) {
        AboutComicFragment fragment = new AboutComicFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putSerializable("comic", comic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance is the only shown way to supply the comic; init dereferences it, so the
            // fragment needs these arguments.
            comic = (Comic) getArguments().get("comic");
        }
        singleton = Singleton.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_about_comic, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registered only once the views exist, since updateUserRate and the reader's page strip
        // reach into this screen through it.
        instance = this;

        // The stars only display the rating.
        starAbout.setEnabled(false);
        starAbout.setClickable(false);
        starAbout.setIndicator(true);

        // The author list scrolls vertically; the two related rows scroll sideways.
        rvAboutComicAuthor.setLayoutManager(new LinearLayoutManager(MainActivity.instance, LinearLayoutManager.VERTICAL, false));
        rvAuthorRElated.setLayoutManager(new LinearLayoutManager(MainActivity.instance, LinearLayoutManager.HORIZONTAL, false));
        rvRelated.setLayoutManager(new LinearLayoutManager(MainActivity.instance, LinearLayoutManager.HORIZONTAL, false));

        // Runs after binding because initViews writes straight into the bound views.
        init();
        return view;
    }

    @Override
    public void onDetach() {
        // Shows MainActivity's header again when this screen leaves.
        MainActivity.instance.showHeader();
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cleared only if no newer detail screen has registered itself since, so that screen's
        // registration survives.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Offline, only a downloaded comic can be shown; any other gives way to the no-internet
     * screen, as in CollectionFragment.
     */
    private void init() {
        if (Util.isOnline()) {
            // A comic passed from a list can be shown at once; one holding only an id has no kind.
            if (comic.getKind() != null) {
                initViews();
            }
            // Runs even after initViews, so the list copy shown first is overwritten by the
            // server's fuller copy.
            loadComic();
        } else {
            // Looks the comic up by id among the user's stored copies, which carry the download
            // path used for the cover file.
            Comic downloaded = singleton.getUser().getComicByID(comic.getId());
            if (downloaded != null) {
                comic = downloaded;
                initViews();
            } else {
                MainActivity.instance.switchContent(NoInternetFragment.newInstance(), false);
            }
        }
    }

    /**
     * Writes every bound view from the comic; it is called once for the early copy and again after
     * the reload, so each view is set outright rather than appended to.
     */
    private void initViews() {
        // getAuthors() creates a missing list, which getAuthorsNames() needs.
        rvAboutComicAuthor.setAdapter(new AuthorAboutAdapter(comic.getAuthors(), MainActivity.instance));
        tvTitle.setText(comic.getName());
        tvAuthor.setText(comic.getAuthorsNames());
        tbCategorie.setText(comic.getCategoriesNames());
        tvSynopsis.setText(comic.getSynopsis());
        pageCount.setText(getString(R.string.screens_pages, comic.getPageCount()));
        pageViews.setText(getString(R.string.screens_views, comic.getViewCounts()));
        downloadSize.setText(comic.getDownload_size());
        showRate();

        // A downloaded copy shows its cover file.
        if (comic.getDownloaded_path() != null && !comic.getDownloaded_path().isEmpty()) {
            Glide.with(MainActivity.instance).load(new File(comic.getCoverPath())).into(imgAboutComic);
        } else if (comic.getCover_large_url() != null) {
            Glide.with(MainActivity.instance).load(comic.getCover_large_url()).into(imgAboutComic);
        } else {
            Glide.with(MainActivity.instance).load(comic.getCover_url()).into(imgAboutComic);
        }

        if (comic.isFavourite()) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));
        }

        // The check icon and the download button are never both visible; a comic that is not
        // downloaded and not downloadable shows neither.
        if (comic.isDownloaded(comic.getId())) {
            downloadComic.setVisibility(View.GONE);
            downloadedComicOk.setVisibility(View.VISIBLE);
        } else {
            downloadedComicOk.setVisibility(View.GONE);
            downloadComic.setVisibility(comic.isDownloadable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The stars show the user's own rating once there is one, and the publication's before that.
     */
    private void showRate() {
        // Zero or below counts as no user rating: with userRate 0 and rating 4 the stars show 4;
        // once the user rates 5 they show 5.
        if (comic.getUserRate() > 0) {
            starAbout.setRating(comic.getUserRate());
        } else {
            starAbout.setRating(comic.getRating());
        }
    }

    /**
     * Called by the reader's rate page after the rating was sent.
     */
    public void updateUserRate(int comicId, int score) {
        // A rate sent for another comic is ignored; starAbout is null when the view has not been
        // bound yet.
        if (comic.getId() == comicId) {
            comic.setUserRate(score);
            if (starAbout != null) {
                showRate();
            }
        }
    }

    private void loadComic() {
        // The spinner is hidden first thing in the callback, whatever the outcome.
        MainActivity.instance.showLoading();
        Ion.with(MainActivity.instance)
                .load("GET", Connector.getAboutComic(String.valueOf(comic.getId())))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        MainActivity.instance.hideLoading();
                        if (e == null) {
                            // Failed codes are logged before the isAdded check, so they are
                            // recorded even after the screen has left.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            // initViews and loadRow use getString and isAdded-bound views, so a
                            // response arriving after the screen left is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            switch (result.getHeaders().code()) {
                                case 200:
                                    // The whole object is replaced, so favourite, user rate and
                                    // authors now come from the server.
                                    comic = new Comic(result.getResult());
                                    initViews();
                                    // The author row uses only the first author's id and is
                                    // skipped when the comic has no authors.
                                    if (comic.getAuthors().size() > 0) {
                                        loadRow(Connector.getAuthorComics(String.valueOf(comic.getAuthors().get(0).getId())),
                                                relatedAuthorTv, rvAuthorRElated);
                                    }
                                    loadRow(Connector.getRelated(String.valueOf(comic.getId())), relatedPublicationTv, rvRelated);
                                    break;
                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;
                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // On a network failure the early copy, if any, stays on screen.
                            Toaster.showToast(MainActivity.instance, "Ups ,algo salio mal");
                        }
                    }
                });
    }

    /**
     * Fills a row of comics other than this one (the first author's comics, or the related
     * publications); a row with none stays hidden.
     */
    private void loadRow(String url, final TextView title, final RecyclerView row) {
        // Sends the same token and language as loadComic but shows no spinner, since the rows fill
        // in behind the main content.
        Ion.with(MainActivity.instance)
                .load("GET", url)
                .userAgent(Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Errors and responses after the screen left are ignored, and codes other
                        // than those handled leave the row as the layout had it.
                        if (e == null && isAdded()) {
                            switch (result.getHeaders().code()) {
                                case 200:
                                    ArrayList<Comic> comics = new ArrayList<>();
                                    // Each result becomes a Comic, and the one with this screen's
                                    // id is dropped: results 5, 7 and 9 on comic 7 show 5 and 9,
                                    // while a lone 7 leaves the list empty and the row hidden.
                                    JsonArray results = result.getResult().get("results").getAsJsonArray();
                                    for (int i = 0; i < results.size(); i++) {
                                        Comic c = new Comic(results.get(i).getAsJsonObject());
                                        if (c.getId() != comic.getId()) {
                                            comics.add(c);
                                        }
                                    }
                                    row.setAdapter(new ComicShowCaseAdapter(comics, MainActivity.instance));
                                    int visibility = comics.size() > 0 ? View.VISIBLE : View.GONE;
                                    title.setVisibility(visibility);
                                    row.setVisibility(visibility);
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
     * Bound by AboutComicFragment_ViewBinding for downloadComic, share_btn, img_fav and
     * readComicButton.
     */
    public void onViewClicked(View view) {
        // Each branch reads the current comic field, so a tap after the reload acts on the server
        // copy.
        switch (view.getId()) {
            case R.id.img_fav:
                if (comic.isFavourite()) {
                    defav();
                } else {
                    fav();
                }
                break;
            case R.id.share_btn:
                Share.share(comic, MainActivity.instance);
                break;
            case R.id.readComicButton:
                // Reading starts only when no reader activity is open.
                if (ReaderActivity.instance == null) {
                    // Only offline does a downloaded comic open from its files; online it goes
                    // through the same paywall check and server request as any other comic.
                    if (comic.isDownloaded(comic.getId()) && !Util.isOnline()) {
                        readDownloaded(singleton.getUser().getComicByID(comic.getId()));
                    } else if (!singleton.getUser().isPremium() && !comic.isFree() && !comic.isDemo()) {
                        // Without premium only free comics and demos open; the rest show the paywall.
                        PopUpBuilder.init(comic, MainActivity.instance, MainActivity.instance.manager);
                    } else {
                        readComic();
                    }
                }
                break;
            case R.id.downloadComic:
                // Downloading follows the same premium, free and demo rule as reading.
                if (!singleton.getUser().isPremium() && !comic.isFree() && !comic.isDemo()) {
                    PopUpBuilder.init(comic, MainActivity.instance, MainActivity.instance.manager);
                } else {
                    downloadComic();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the pages and opens ReaderActivity, as CollectionFragment.readComic does. Only pages
     * with an image are read; the thumbnails keep every page. A rate page closes the comic, except
     * on the demo of a paid comic for a user without premium.
     */
    private void readComic() {
        // Adds a Screen-Specs header that the other requests here do not send.
        Ion.with(MainActivity.instance)
                .load("GET", Connector.getPages(String.valueOf(comic.getId())))
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // A network failure shows the connectivity error and opens nothing.
                        if (e != null) {
                            e.printStackTrace();
                            ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                        } else {
                            switch (result.getHeaders().code()) {
                                case 200:
                                    // The page count comes from the response's count and gains one
                                    // below if a rate page is added.
                                    comic.setPageCount(result.getResult().get("count").getAsInt());
                                    // comicPages keeps every page and becomes the thumbnails;
                                    // comicClone keeps only pages with an image and becomes the
                                    // readable pages. With 10 pages, two of them without images,
                                    // the reader gets 10 thumbnails and 8 pages, and
                                    // ComicPagerAdapter then marks the eighth as the demo limit
                                    // for a paid comic without premium.
                                    ArrayList<ComicPage> comicPages = new ArrayList<>();
                                    ArrayList<ComicPage> comicClone = new ArrayList<>();
                                    JsonArray results = result.getResult().get("results").getAsJsonArray();
                                    for (int i = 0; i < results.size(); i++) {
                                        ComicPage comicPage = new ComicPage(results.get(i).getAsJsonObject());
                                        comicPages.add(comicPage);
                                        // getImage_url must not be null here, since it is called
                                        // without a check.
                                        if (!comicPage.getImage_url().isEmpty()) {
                                            comicClone.add(comicPage);
                                        }
                                        // The page whose id matches the stored last page gets the
                                        // flag, so the reader can resume there.
                                        if (comic.getLastPageReaded() != null) {
                                            if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                comicPage.setLastReaded(true);
                                            }
                                        }
                                    }

                                    // With no pages the reader is not opened, and the user only
                                    // sees a toast.
                                    if (comicPages.size() == 0) {
                                        Toaster.showToast(MainActivity.instance, "Ups hubo un error,intentelo mas tarde");
                                    } else {
                                        // The rate page is left out only for a demo of a paid
                                        // comic read without premium; in every other case it goes
                                        // at the end of both lists.
                                        if (!comic.isDemo() || comic.isFree() || singleton.getUser().isPremium()) {
                                            ComicPage comicPage = new ComicPage();
                                            // Its index is one past the last page in the full
                                            // list, so with a last index of 12 the rate page gets
                                            // 13.
                                            comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);
                                            comicPage.setRatePage(true);
                                            comicPages.add(comicPage);
                                            comicClone.add(comicPage);
                                            comic.setPageCount(comic.getPageCount() + 1);
                                        }
                                        // Both lists share the same page objects, so a flag set on
                                        // a readable page also shows on its thumbnail.
                                        comic.setComic_thumb(comicPages);
                                        comic.setComicPages(comicClone);

                                        // With no last page the bookmark, one-based, gives it.
                                        if (comic.getLastPageReaded() == null) {
                                            // A bookmark of 3 gives last page 2.
                                            comic.setLastPageReaded(comic.getBook_mark() - 1);
                                        }

                                        Intent intent = new Intent(MainActivity.instance, ReaderActivity.class);
                                        // The comic travels to ReaderActivity as a Serializable
                                        // extra.
                                        intent.putExtra("comic", comic);

                                        MainActivity.instance.startActivity(intent);
                                        // The spinner is shown after the reader starts; nothing in
                                        // this method hides it again.
                                        MainActivity.instance.showLoading();
                                    }
                                    break;
                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;
                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Opens a downloaded comic in the reader from its files. The pages and thumbnails are rebuilt
     * from the download folder; notes and the last page kept on the stored copy are carried over by
     * page id.
     */
    public static void readDownloaded(Comic downloaded) {
        // The stored pages are copied into a separate list before the offline init rebuilds them,
        // so their notes and last-page flags can still be read afterwards.
        ArrayList<ComicPage> saved = new ArrayList<>();
        if (downloaded.getComicPages() != null) {
            saved.addAll(downloaded.getComicPages());
        } else {
            // A comic with no stored pages gets an empty list before the offline init, as
            // downloadFinished also does.
            downloaded.setComicPages(new ArrayList<ComicPage>());
        }
        downloaded.initThumbsOffline();
        downloaded.initComicPagesOffline();
        // Rebuilt pages are matched to stored ones by id; a page with no match keeps what the
        // offline init gave it, and with duplicate ids the last match wins.
        for (int i = 0; i < downloaded.getComicPages().size(); i++) {
            ComicPage page = downloaded.getComicPages().get(i);
            for (int j = 0; j < saved.size(); j++) {
                if (saved.get(j).getId() == page.getId()) {
                    page.setAnnotations(saved.get(j).getAnnotations());
                    page.setLastReaded(saved.get(j).isLastReaded());
                }
            }
        }

        // Being static and using MainActivity.instance, it can open a download without this screen
        // being shown.
        Intent intent = new Intent(MainActivity.instance, ReaderActivity.class);
        intent.putExtra("comic", downloaded);
        MainActivity.instance.startActivity(intent);
        MainActivity.instance.showLoading();
    }

    /**
     * Downloads the cover, and a thumbnail and the image of every readable page, into the files
     * that Comic's offline methods read: c_<id>.jpg, t_<index>_<pageId>.jpg and
     * f_<index>_<pageId>.jpg. The files go one after the other, and the ring shows how many are
     * done. The requests run on the application context, so leaving the screen does not cancel
     * them.
     */
    private void downloadComic() {
        // Captured so that every callback in the chain works on the comic being downloaded, even
        // if loadComic replaces the comic field meanwhile.
        final Comic downloading = comic;
        final Context context = MainActivity.instance.getApplicationContext();
        // The button is hidden and the ring reset to 0 until the chain ends in downloadFinished or
        // downloadFailed.
        downloadComic.setVisibility(View.GONE);
        lineProgress.setProgress(0);
        lineProgress.setVisibility(View.VISIBLE);

        Ion.with(context)
                .load("GET", Connector.downloadComic(String.valueOf(downloading.getId())))
                .setHeader("User-Agent", Connector.getHeaderValue(context))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e != null) {
                            e.printStackTrace();
                            ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                            downloadFailed();
                            return;
                        }
                        switch (result.getHeaders().code()) {
                            case 200:
                                // Each comic gets its own folder, files/comics/<id>, created along
                                // with any missing parents.
                                File dir = new File(context.getFilesDir(), "comics" + File.separator + downloading.getId());
                                dir.mkdirs();
                                // urls and files are parallel lists: the URL at each position is
                                // written to the file at the same position.
                                ArrayList<String> urls = new ArrayList<>();
                                ArrayList<File> files = new ArrayList<>();
                                // The cover goes first when there is one; with no cover_url the
                                // comic is saved without a cover file.
                                if (downloading.getCover_url() != null) {
                                    urls.add(downloading.getCover_url());
                                    files.add(new File(dir, "c_" + downloading.getId() + ".jpg"));
                                }
                                int pages = 0;
                                JsonArray results = result.getResult().get("results").getAsJsonArray();
                                for (int i = 0; i < results.size(); i++) {
                                    ComicPage page = new ComicPage(results.get(i).getAsJsonObject());
                                    if (!page.getImage_url().isEmpty()) {
                                        pages++;
                                        // Thumbnails and pages stay in step: one of each per page.
                                        String name = page.getIndex() + "_" + page.getId() + ".jpg";
                                        // A page with no thumbnail URL uses its full image for the
                                        // thumbnail file too.
                                        urls.add(page.getThumb_image() != null ? page.getThumb_image() : page.getImage_url());
                                        files.add(new File(dir, "t_" + name));
                                        urls.add(page.getImage_url());
                                        files.add(new File(dir, "f_" + name));
                                    }
                                }
                                // When no page has an image, nothing is downloaded and the button
                                // comes back.
                                if (pages == 0) {
                                    Toaster.showToast(context, "Ups hubo un error,intentelo mas tarde");
                                    downloadFailed();
                                } else {
                                    downloadFile(downloading, urls, files, 0, dir);
                                }
                                break;
                            case 401:
                                singleton.logOut(MainActivity.instance);
                                break;
                            case 500:
                                Toaster.showToast(context, "Server Error");
                                downloadFailed();
                                break;
                            default:
                                downloadFailed();
                                break;
                        }
                    }
                });
    }

    private void downloadFile(final Comic downloading, final ArrayList<String> urls, final ArrayList<File> files,
                              final int index, final File dir) {
        // Once every URL has been written, the index equals the list size and the download is
        // recorded.
        if (index == urls.size()) {
            downloadFinished(downloading, dir);
            return;
        }
        final Context context = MainActivity.instance.getApplicationContext();
        // Each file starts only after the previous one completed, and the first failure ends the
        // chain.
        Ion.with(context)
                .load(urls.get(index))
                .write(files.get(index))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        if (e != null) {
                            e.printStackTrace();
                            Toaster.showToast(context, "Ups ,algo salio mal");
                            downloadFailed();
                            return;
                        }
                        // Progress counts files done: with a cover and 3 pages there are 7 files,
                        // and the ring shows 14, 28, 42, 57, 71, 85 and then 100.
                        int percentage = (index + 1) * 100 / urls.size();
                        // The download's id and percentage are also stored in the shared
                        // ProgressPercentage instance.
                        ProgressPercentage.getInstance().setId_download(downloading.getId());
                        ProgressPercentage.getInstance().setPercetange(percentage);
                        // The ring is updated only while the view is still bound; the chain goes
                        // on regardless.
                        if (lineProgress != null) {
                            lineProgress.setProgress(percentage);
                        }
                        downloadFile(downloading, urls, files, index + 1, dir);
                    }
                });
    }

    private void downloadFinished(Comic downloading, File dir) {
        // The path is set before the offline init, since those methods build the thumbnails and
        // pages from this folder.
        downloading.setDownloaded_path(dir.getAbsolutePath());
        if (downloading.getComicPages() == null) {
            downloading.setComicPages(new ArrayList<ComicPage>());
        }
        downloading.initThumbsOffline();
        downloading.initComicPagesOffline();
        // The comic joins the user's downloads, and singleton.save writes the change out.
        singleton.getUser().getDownloadedComics().add(downloading);
        singleton.save();

        // With the view gone the finished state is not drawn, but the toast still appears.
        if (lineProgress != null) {
            lineProgress.setVisibility(View.GONE);
            downloadedComicOk.setVisibility(View.VISIBLE);
        }
        Toaster.showToast(MainActivity.instance, "Descarga completa");
    }

    /**
     * Hides the ring and brings the download button back so the user can try again; with no bound
     * view it does nothing.
     */
    private void downloadFailed() {
        if (lineProgress != null) {
            lineProgress.setVisibility(View.GONE);
            downloadComic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the favourite by publication id, as CollectionFragment.defav does. The flag and
     * icon change only on 204.
     */
    private void defav() {
        MainActivity.instance.showLoading();
        Ion.with(MainActivity.instance)
                .load("DELETE", Connector.setDeFavourite(comic.getPublication_id()))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        MainActivity.instance.hideLoading();
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 204:
                                    // The flag changes even when the screen has left; only the
                                    // icon needs the view.
                                    comic.setFavourite(false);
                                    if (isAdded()) {
                                        imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));
                                    }
                                    break;
                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;
                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Adds the favourite by publication id, as CollectionFragment.fav does. 200 and 201 both
     * count as added.
     */
    private void fav() {
        MainActivity.instance.showLoading();
        Ion.with(MainActivity.instance)
                .load("POST", Connector.setFavourite())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setBodyParameter("publication", comic.getPublication_id())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        MainActivity.instance.hideLoading();
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200:
                                case 201:
                                    // The add_to_favorites event carries the comic's name and is
                                    // logged only while the activity exists.
                                    Bundle b = new Bundle();
                                    b.putString("name", comic.getName());
                                    if (MainActivity.instance != null) {
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                    }
                                    comic.setFavourite(true);
                                    if (isAdded()) {
                                        imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));
                                    }
                                    break;
                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;
                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }
}
