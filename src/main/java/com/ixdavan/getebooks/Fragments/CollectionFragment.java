/*
 * Shows one collection. A GET request with the user's token fills the banner, name, count,
 * synopsis, favourite icon and a horizontal list of publications. The response's bookmark also
 * sets the continue state (id_continued, page, continued), and the read button's click handler
 * uses that state. Reading either fetches page data and starts ReaderActivity with an extra rating
 * page, or opens a downloaded copy. The favourite icon toggles through POST and DELETE requests.
 * The fragment shares state through the static instance, MainActivity.instance and the Singleton
 * user.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Adapters.CollectionShowCaseAdapter;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.Share;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CollectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CollectionFragment extends Fragment {

	//comic seleccionado
	Comic comic;
	/**
	 * Points at the fragment whose view was created most recently; set in onCreateView and never
	 * cleared in this class.
	 */
	public static CollectionFragment instance;
	Unbinder unbinder;
	@BindView(R.id.share_btn)
	ImageView shareBtn;
	@BindView(R.id.img_fav)
	ImageView imgFav;
	@BindView(R.id.collection_image)
	ImageView collectionImage;
	@BindView(R.id.tv_colection_name)
	TextView tvColectionName;
	@BindView(R.id.tv_collections_count)
	TextView tvCollectionsCount;
	@BindView(R.id.collectionSinops)
	TextView collectionSinops;
	@BindView(R.id.rv_collection)
	RecyclerView rvCollection;
	@BindView(R.id.btn_readColection)
	Button btnReadColection;

	@BindView(R.id.imgCollection_Banner)
	ImageView imgCollectionBanner;

	@BindView(R.id.container_collection_info)
	RelativeLayout containerCollection;

	/**
	 * Set when the read button is clicked and cleared when the pages request completes, whether it
	 * succeeded or failed.
	 */
	boolean readedPressed;

	/**
	 * True only when the server's bookmark names a publication; it makes readComic start the
	 * reader at page instead of the comic's own last page.
	 */
	boolean continued = false;
	Singleton singleton;

	/**
	 * Built again with each view in onCreateView, using whatever MainActivity.instance is at that
	 * moment, because a LayoutManager can be attached to only one RecyclerView.
	 */
	LinearLayoutManager manager;

	/**
	 * A placeholder with an empty list. onCreateView replaces it, and a successful load replaces
	 * it again with the real publications.
	 */
	CollectionShowCaseAdapter comicShowCaseAdapter = new CollectionShowCaseAdapter(new ArrayList<Comic>(), MainActivity.instance);
	private int id_continued = 0; // id of the publication to continue reading, 0 if there is none
	/**
	 * Page index from the server bookmark or from setBookmark; readComic applies it only when
	 * continued is true.
	 */
	private int page;

	public CollectionShowCaseAdapter getComicShowCaseAdapter() {
		return comicShowCaseAdapter;
	}

	public void setComicShowCaseAdapter(CollectionShowCaseAdapter comicShowCaseAdapter) {
		this.comicShowCaseAdapter = comicShowCaseAdapter;
	}

	/**
	 * Switches the read button to continue publication c on the next click. It touches a bound
	 * view, so it may run only while a view exists.
	 */
	public void updateComicReading(Comic c){

		btnReadColection.setText("CONTINUAR");
		id_continued = c.getId();

	}

	public CollectionFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @return A new instance of fragment CollectionFragment.
	 */
	public static CollectionFragment newInstance(Comic comic) {
		CollectionFragment fragment = new CollectionFragment();
		Bundle args = new Bundle();
		// The comic is stored as Serializable in the arguments, so it comes back with the
		// fragment's state; onCreate reads it out.
		args.putSerializable("comic", comic);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

			// singleton is set only when arguments exist; newInstance always supplies them.
			comic = (Comic) getArguments().get("comic");

			singleton=Singleton.getInstance();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		View rootView = inflater.inflate(R.layout.fragment_colection, container, false);
		// A fresh adapter and layout manager for each view, both built on whatever
		// MainActivity.instance is at this moment.
		comicShowCaseAdapter = new CollectionShowCaseAdapter(new ArrayList<Comic>(), MainActivity.instance);
		manager = new LinearLayoutManager(MainActivity.instance, LinearLayoutManager.HORIZONTAL, false);

		// init starts its request before ButterKnife.bind below. The bound views are written only
		// in the request's callback, which runs later.
		if ( isAdded()){


			init();

		}

		unbinder = ButterKnife.bind(this, rootView);
		instance =  this;
		return rootView;
	}


	private void initViewsOnline() {

		comic.isDownloaded(comic.getId());

		// The loading indicator is hidden first thing in the callback, whatever the outcome.
		MainActivity.instance.showHeader();
		MainActivity.instance.showLoading();


		Ion.with(MainActivity.instance)
				.load("GET", Connector.getAboutComic(String.valueOf(comic.getId())) )
				.setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
				.setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
				.setHeader("Accept-Language", Locale.getDefault().getLanguage())
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {
						MainActivity.instance.hideLoading();

						if (e==null){
							if (result.getHeaders().code()>299) {Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));}
							// Once a non-2xx code has been logged, nothing more is done if the
							// fragment has already left its activity.
							if (!isAdded()){return;}

							switch (result.getHeaders().code()){

								case 200:

									// The local comic is replaced by the server's version; later
									// clicks and reads use this object.
									comic = new Comic(result.getResult());

									// A null account.book_mark.comic means there is no bookmark. A
									// response with {"comic": 57, "page": 3} sets id_continued to
									// 57, page to 3, continued to true, and the label to
									// "Continuar".
									if (!result.getResult().get("account").getAsJsonObject().get("book_mark").getAsJsonObject().get("comic").isJsonNull()) {
										btnReadColection.setText("Continuar");
										id_continued = result.getResult().get("account").getAsJsonObject().get("book_mark").getAsJsonObject().get("comic").getAsInt();
										page = result.getResult().get("account").getAsJsonObject().get("book_mark").getAsJsonObject().get("page").getAsInt();
										continued = true;
									}

									if (comic.isFavourite()) {

										imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));

									} else {

										imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));

									}

									Glide.with(MainActivity.instance)
											.load(comic.getCollection_banner())
											.into(imgCollectionBanner);

									tvColectionName.setText(comic.getName());

									tvCollectionsCount.setText(String.valueOf(comic.getPublications().size()) + " Comics");

									collectionSinops.setText(comic.getSynopsis());

									comicShowCaseAdapter = new CollectionShowCaseAdapter(comic.getPublications(), MainActivity.instance);

									// The free and demo flags are copied from the bookmarked
									// publication; the read click's paywall check uses them. If no
									// publication matches the id, the flags stay as the server
									// sent them.
									if (id_continued != 0) {

										for (int i = 0; i < comic.getPublications().size(); i++) {

											Comic c = comic.getPublications().get(i);

											if (c.getId() == id_continued) {
												comic.setFree(c.isFree());
												comic.setDemo(c.isDemo());

											}

										}

									}
									else if (id_continued == 0){
										//if the user has never read any comics check the value of the first comic from the list
										comic.setFree(comic.getPublications().get(0).isFree());
										// With no bookmark, the flags come from the publication at
										// index 0, the same one a read click would open.
										comic.setDemo(comic.getPublications().get(0).isDemo());
									}



									// The list gets its manager and adapter only after a
									// successful load; the info container becomes visible at the
									// same time.
									rvCollection.setLayoutManager(manager);
									rvCollection.setAdapter(comicShowCaseAdapter);
									containerCollection.setVisibility(View.VISIBLE);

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

							// A transport failure shows a generic error toast; no response code is
							// logged.
							Toaster.showToast(MainActivity.instance, "Ups ,algo salio mal");

						}



					}
				});





	}


	private void initViewsOffline(){



	}



	private void init() {

		// Online: load from the server. Offline: switch to the no-internet screen unless the comic
		// is downloaded.
		if (Util.isOnline()) {
			initViewsOnline();

		} else {

			boolean is_downloaded = comic.isDownloaded(comic.getId());

			if (!is_downloaded) {
				MainActivity.instance.switchContent(NoInternetFragment.newInstance(), false);
			}


		}

	}


	@OnClick({R.id.btn_readColection, R.id.share_btn, R.id.img_fav})
	public void onViewClicked(View view) {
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


			case R.id.btn_readColection:


				readedPressed = true;
				// The read click does nothing while ReaderActivity.instance is non-null.
				if (ReaderActivity.instance == null){
					// A non-premium user gets the purchase pop-up when the comic is neither free
					// nor demo; those flags were set while loading.
					if (!singleton.getUser().isPremium() && !comic.isFree() && !comic.isDemo()) {
						PopUpBuilder.init(comic, MainActivity.instance, MainActivity.instance.manager);
					} else {

						// Without a bookmark, reading starts at the first publication.
						if (id_continued == 0){

							readComic(comic.getPublications().get(0));

						} else {

							for (int i = 0; i < getComicShowCaseAdapter().getItemCount(); i++) {

								Comic c = getComicShowCaseAdapter().getComicList().get(i);

								// id_continued is compared as a string with publication_id,
								// ignoring case; every matching item is passed to readComic.
								if (String.valueOf(id_continued).equalsIgnoreCase(c.getPublication_id())) {
									readComic(c);
								}

							}

						}

					}
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Fetches pages and opens the reader when the publication is not downloaded. A downloaded one
	 * opens from its stored copy.
	 */
	private void  readComic(Comic comic){



	    // A downloaded publication skips the network and opens from the user's stored copy.
	    if (!comic.isDownloaded(comic.getId())) {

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
                            // Cleared on both success and failure.
                            readedPressed = false;
                            if (e != null) {
                                e.printStackTrace();
                                ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                            } else {
                                switch (result.getHeaders().code()) {

                                    case 200:

                                        // The server's count; it grows by one below when a rating
                                        // page is added.
                                        comic.setPageCount(result.getResult().get("count").getAsInt());

                                        ArrayList<ComicPage> comicPages = new ArrayList<>();
                                        ArrayList<ComicPage> comicClone = new ArrayList<>();

                                        // comicPages keeps every page for thumbnails. comicClone
                                        // keeps only pages with an image URL, for reading. Both
                                        // get the rating page.
                                        for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                            ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());

                                            comicPages.add(comicPage);
                                            if (!comicPage.getImage_url().isEmpty()) {
                                                comicClone.add(comicPage);


                                            }

                                            // Flags the page whose id equals the comic's last-read
                                            // page, so the reader can mark it.
                                            if (comic.getLastPageReaded() != null) {
                                                if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                    comicPage.setLastReaded(true);
                                                }
                                            }
                                        }


                                        if (comicPages.size() == 0) {
                                            Toaster.showToast(getActivity(), "Ups hubo un error,intentelo mas tarde");
                                        } else {

                                            // demo pages of a locked comic get no rating page
                                            if (!comic.isDemo() || comic.isFree() || singleton.getUser().isPremium()) {


                                                // The rating page takes the next index after the
                                                // last real page: if the last index is 11, the
                                                // rating page gets 12. The page count is bumped to
                                                // match.
                                                ComicPage comicPage = new ComicPage();
                                                comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);
                                                comicPage.setRatePage(true);
                                                comicPages.add(comicPage);
                                                comicClone.add(comicPage);
                                                comic.setPageCount(comic.getPageCount() + 1);

                                            }


                                            comic.setComic_thumb(comicPages);
                                            comic.setComicPages(comicClone);

                                            Intent intent = new Intent(MainActivity.instance, ReaderActivity.class);

                                            // With no last-read page, it falls back to the
                                            // bookmark minus one: a book_mark of 5 gives 4.
                                            if (comic.getLastPageReaded() == null) {


                                                comic.setLastPageReaded(comic.getBook_mark() - 1);


                                            }


                                            // A Bundle keeps a Serializable extra by reference
                                            // until startActivity parcels it, so setting the
                                            // bookmark page below still reaches the reader.
                                            intent.putExtra("comic", comic);

                                            if (continued) {

                                                comic.setLastPageReaded(page);

                                            }


											Map<String, Object> eventValue = new HashMap<>();

											eventValue.put(FirebaseAnalytics.Param.CONTENT_ID, String.valueOf(comic.getId()));

											// Both kinds start the reader and show the loading
											// indicator in the same way.
											if (comic.getKind().equalsIgnoreCase("comic")) {

												MainActivity.instance.startActivity(intent);
                                                MainActivity.instance.showLoading();


											} else {

												MainActivity.instance.startActivity(intent);
                                                MainActivity.instance.showLoading();

											}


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

        } else {
            // Looks up the stored copy by id in the user's downloads and hands it to
            // AboutComicFragment to open.
            AboutComicFragment.readDownloaded(singleton.getUser().getComicByID(comic.getId()));
        }

	}


	private void defav() {

		// The callback hides this first, whatever the outcome.
		MainActivity.instance.showLoading();

		Ion.with(MainActivity.instance)
				.load("DELETE",Connector.setDeFavourite(comic.getPublication_id()))
				.setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
				.setHeader("Accept-Language", Locale.getDefault().getLanguage())
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {
						MainActivity.instance.hideLoading();

						if (e==null){
							if (result.getHeaders().code()>299) {Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));}
							switch (result.getHeaders().code()){

								// A successful DELETE returns 204. Any other code leaves the
								// favourite flag and icon as they were.
								case 204:

									comic.setFavourite(false);
									imgFav.setImageResource(R.drawable.btn_fav_off);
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
	 * Sends the publication id in a POST request. Both 200 and 201 count as success. Each logs an
	 * add_to_favorites event named after the comic, or after its collection when the kind is not
	 * "comic", then sets the flag and icon.
	 */
	private void fav() {

		MainActivity.instance.showLoading();

		Ion.with(MainActivity.instance)
				.load("POST",Connector.setFavourite())
				.setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
				.setHeader("Accept-Language", Locale.getDefault().getLanguage())
				.setBodyParameter("publication", comic.getPublication_id())
				.asJsonObject().withResponse()
				.setCallback(new FutureCallback<Response<JsonObject>>() {
					@Override
					public void onCompleted(Exception e, Response<JsonObject> result) {
						MainActivity.instance.hideLoading();
						if (e==null){
							if (result.getHeaders().code()>299) {Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));}
							switch (result.getHeaders().code()){

								case 200:

									if (comic.getKind().equals("comic")) {
										Bundle b = new Bundle();
										b.putString("name", comic.getName());

										// The analytics event is skipped if the activity reference
										// is gone.
										if (MainActivity.instance != null) {
											FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
										}

									} else {
										Bundle b = new Bundle();
										b.putString("name", comic.getCollection_name());

										if (MainActivity.instance != null) {
											FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
										}
									}
									comic.setFavourite(true);
									imgFav.setImageResource(R.drawable.btn_fav_on);
									break;
								case 201:
									if (comic.getKind().equals("comic")){
										Bundle b = new Bundle();
										b.putString("name", comic.getName());

										if (MainActivity.instance!=null) {
											FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
										}

									} else {
										Bundle b = new Bundle();
										b.putString("name", comic.getCollection_name());

										if (MainActivity.instance!=null) {
											FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
										}

									}
									comic.setFavourite(true);
									imgFav.setImageResource(R.drawable.btn_fav_on);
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
	 * Overrides the stored page; readComic uses it only when continued is true.
	 */
	public void setBookmark(int bookmark){
		page = bookmark;
	}

}
