/*
 * Shows one author's profile: banner, name, follower count, biography, bibliography list and a
 * horizontal strip of the author's comics, with a follow toggle. onCreate reads the Author passed
 * to newInstance, and onCreateView then starts two GET requests built from that author's id, the
 * user's token and the device language. loadAuthor replaces author with the server copy and fills
 * the views, and loadAuthorComics fills the comic strip. Follow and unfollow change the count and
 * button text only after the server confirms. Each request logs the user out on 401 and shows a
 * toast on 500.
 */
package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.BibligoraphyAdapter;
import com.ixdavan.getebooks.Adapters.ComicShowCaseAdapter;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class AuthorFragment extends NoHeaderFragment {

  @BindView(R.id.img_authorBanner)
  ImageView imgAuthorBanner;
  @BindView(R.id.tv_AuthorName)
  TextView tvAuthorName;
  @BindView(R.id.tv_followers)
  TextView tvFollowers;
  @BindView(R.id.btn_follow)
  Button btnFollow;
  @BindView(R.id.backImage)
  RelativeLayout backImage;
  @BindView(R.id.authorBio)
  TextView authorBio;
  @BindView(R.id.rv_bibligorafia)
  RecyclerView rvBibligorafia;
  Unbinder unbinder;
  /**
   * Refilled by loadAuthorComics with only those comics that have a publication id.
   */
  ArrayList<Comic> authorComicList = new ArrayList<>();
  /**
   * Rebuilt in initComics around authorComicList once the comics request succeeds.
   */
  ComicShowCaseAdapter authorComicAdapter;
  /**
   * Both managers are built again with each view in onCreateView, from MainActivity.instance,
   * because a LayoutManager can be attached to only one RecyclerView.
   */
  LinearLayoutManager manager;
  LinearLayoutManager manager_vertical;
  Singleton singleton;
  @BindView(R.id.rv_comicsAuthor)
  RecyclerView rvComicsAuthor;
  @BindView(R.id.tv_bibligorafia)
  TextView tvBibligorafia;

  /**
   * Rebuilt in initViews from the bibliography in the server copy of author.
   */
  BibligoraphyAdapter bibligoraphyAdapter;
  /**
   * Receives every comic from the author comics response, whatever its publication id.
   */
  ArrayList<Comic> bibligraphy_list = new ArrayList<>();
  /**
   * Comes from the fragment arguments in onCreate and is replaced by the server record in
   * loadAuthor. Its id, following flag and follower count drive every request and the follow
   * button.
   */
  Author author;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_author, container, false);
    unbinder = ButterKnife.bind(this, view);


    singleton = Singleton.getInstance();
    authorComicAdapter = new ComicShowCaseAdapter(new ArrayList<>(), MainActivity.instance);
    bibligoraphyAdapter = new BibligoraphyAdapter(new ArrayList<>(), MainActivity.instance);
    manager = new LinearLayoutManager(MainActivity.instance, RecyclerView.HORIZONTAL, false);
    manager_vertical = new LinearLayoutManager(MainActivity.instance, RecyclerView.VERTICAL, false);

    // Both requests start only while the fragment is attached to an activity.
    if (this.isAdded()) {
      // The two requests run at the same time and each one shows and hides the loading indicator.
      // Both URLs use the id of the argument author, because loadAuthor's callback has not
      // replaced it yet.
      loadAuthor();
      loadAuthorComics();
    }

    return view;
  }

  @Override
  public void onDetach() {
    // Shows the activity header again when this screen goes away.
    MainActivity.instance.showHeader();
    super.onDetach();

  }

  private void loadAuthorComics() {
    MainActivity.instance.showLoading();
    // Cleared before the request so a reload does not add the same comics twice.
    authorComicList.clear();

    Ion.with(MainActivity.instance).load("GET", Connector.getAuthorComics(String.valueOf(author.getId())))
        .userAgent(Connector.getHeaderValue(MainActivity.instance))
        .setHeader("Accept-Language", Locale.getDefault().getLanguage())
        .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token()).asJsonObject()
        .withResponse()
        .setCallback(new FutureCallback<Response<JsonObject>>() {
          @Override
          public void onCompleted(Exception e, Response<JsonObject> result) {

            // The loading indicator is hidden before the result is checked, so it goes away on
            // failures too.
            MainActivity.instance.hideLoading();
            // A non-null e, from a network or parsing failure, is dropped with no message to the
            // user.
            if (e == null) {

              // Any status above 299 is logged to Crashlytics with the request URI and code before
              // the switch handles it.
              if (result.getHeaders().code() > 299) {


                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
              }
              // Only 200, 401 and 500 are handled; any other code leaves the strip as it was.
              switch (result.getHeaders().code()) {
                case 200:

                  for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                    Comic c = new Comic(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                    bibligraphy_list.add(c);
                    // Only comics with a publication id reach the strip; three results with one
                    // null publication id give two items.
                    if (c.getPublication_id() != null) {
                      authorComicList.add(c);
                    }

                  }
                  initComics();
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

  private void initComics() {
    // A new adapter is built around the filled list and attached together with the horizontal
    // manager.
    authorComicAdapter = new ComicShowCaseAdapter(authorComicList, MainActivity.instance);
    rvComicsAuthor.setLayoutManager(manager);
    rvComicsAuthor.setAdapter(authorComicAdapter);
  }

  private void loadAuthor() {
    MainActivity.instance.showLoading();
    Ion.with(MainActivity.instance).load("GET", Connector.getAuthor(String.valueOf(author.getId())))
        .userAgent(Connector.getHeaderValue(MainActivity.instance))
        .setHeader("Accept-Language", Locale.getDefault().getLanguage())
        .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token()).asJsonObject()
        .withResponse()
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
                  // The full server record replaces the argument author, so the views and later
                  // follow taps use the server's following flag and count.
                  author = new Author(result.getResult().getAsJsonObject());
                  initViews();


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
   * Runs from loadAuthor's 200 callback and fills every profile view from author.
   */
  private void initViews() {
    Glide.with(MainActivity.instance).load(author.getBanner()).into(imgAuthorBanner);
    tvAuthorName.setText(author.getFullName());
    tvFollowers.setText(author.getFollowers_countString());
    // The button text follows the same flag that onViewClicked uses to pick follow or unfollow.
    if (author.isFollowing()) {
      btnFollow.setText("SIGUIENDO");
    } else {
      btnFollow.setText("SEGUIR");
    }
    authorBio.setText(author.getBiography());
    rvBibligorafia.setLayoutManager(manager_vertical);
    bibligoraphyAdapter = new BibligoraphyAdapter(author.getBibligoraphy(), MainActivity.instance);
    rvBibligorafia.setAdapter(bibligoraphyAdapter);
    // The divider takes manager_vertical's orientation, so lines separate the rows of the list.
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(rvBibligorafia.getContext(),
        manager_vertical.getOrientation());
    rvBibligorafia.addItemDecoration(dividerItemDecoration);


    // With an empty bibliography, both the list and its heading are hidden.
    if (author.getBibligoraphy().size() == 0) {
      rvBibligorafia.setVisibility(View.GONE);
      tvBibligorafia.setVisibility(View.GONE);
    }
    // backImage becomes visible only after the author data has arrived.
    backImage.setVisibility(View.VISIBLE);
  }

  public AuthorFragment() {
  }

  public static AuthorFragment newInstance(Author author) {
    AuthorFragment fragment = new AuthorFragment();
    // The Author is stored as Serializable under "author", the same key onCreate reads it back
    // from.
    Bundle args = new Bundle();
    args.putSerializable("author",author);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      author = (Author) (getArguments().getSerializable("author"));
    }
  }

  @OnClick(R.id.btn_follow)
  public void onViewClicked() {
    // The following flag changes only in a success callback, so a second tap before the response
    // arrives sends the same request again.
    if (author.isFollowing()) {
      unfollow();
    } else {
      follow();
    }

  }

  private void unfollow() {
    // No loading indicator is shown for follow or unfollow, and a non-null e is ignored.
    Ion.with(MainActivity.instance).load("DELETE", Connector.unfollow(String.valueOf(author.getId())))
        .userAgent(Connector.getHeaderValue(MainActivity.instance))
        .setHeader("Accept-Language", Locale.getDefault().getLanguage())
        .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token()).asJsonObject()
        .withResponse()
        .setCallback(new FutureCallback<Response<JsonObject>>() {
          @Override
          public void onCompleted(Exception e, Response<JsonObject> result) {

            if (e == null) {

              if (result.getHeaders().code() > 299) {


                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
              }
              switch (result.getHeaders().code()) {
                // Success here is 204. The count is read as an int, lowered by one and stored back
                // as text, so "10" becomes "9".
                case 204:
                  author.setFollowers_count(String.valueOf(author.getFollowers_countInt() - 1));
                  tvFollowers.setText(author.getFollowers_countString());
                  btnFollow.setText("SEGUIR");
                  author.setFollowing(false);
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

  private void follow() {
    // The body sends content_type "author" and the author's id as form parameters.
    Ion.with(MainActivity.instance).load("POST", Connector.follow())
        .userAgent(Connector.getHeaderValue(MainActivity.instance))
        .setHeader("Accept-Language", Locale.getDefault().getLanguage())
        .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token()).setBodyParameter("content_type", "author")
        .setBodyParameter("object_id", String.valueOf(author.getId())).asJsonObject().withResponse()
        .setCallback(new FutureCallback<Response<JsonObject>>() {
          @Override
          public void onCompleted(Exception e, Response<JsonObject> result) {


            if (e == null) {

              if (result.getHeaders().code() > 299) {


                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
              }
              switch (result.getHeaders().code()) {
                // Success here is 201, and the count rises by one, so "9" becomes "10".
                case 201:

                  author.setFollowers_count(String.valueOf(author.getFollowers_countInt() + 1));
                  tvFollowers.setText(author.getFollowers_countString());
                  btnFollow.setText("SIGUIENDO");
                  author.setFollowing(true);
                  // The analytics event carries the author's name.
                  Bundle b = new Bundle();
                  b.putString("name", author.getName());
                  if (MainActivity.instance != null) {
                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("follow_author", b);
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
