/*
 * Runs the search screen. onCreateView binds the views, puts the shared MainActivity into search
 * mode with its header hidden, and then init wires the cancel button and a text watcher that calls
 * search on each edit. search empties the list at once. For non-empty text it sends a GET carrying
 * the user's token and the device language. Its callback rebuilds items as grouped rows and
 * installs a new EntryAdapter over them. The items list and the adapter are shared by the watcher
 * and every request callback, and onDetach gives the activity back its header and normal mode.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.EntryAdapter;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Categorie;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Item;
import com.ixdavan.getebooks.Utils.SectionItem;
import com.ixdavan.getebooks.Utils.Util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search screen. Every edit of searchBox starts a new request, and the result list is rebuilt from
 * the 200 response for the text the box still holds. Results are grouped under section headers.
 */
public class SearchFragment extends Fragment {
    /**
     * Rows for the list: a SectionItem header before each non-empty group, then Comic, Author and
     * Categorie entries in that group order. The same list object is cleared and refilled, and
     * each new EntryAdapter is given it.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    /**
     * This view field and the three below are filled by SearchFragment_ViewBinding when
     * ButterKnife.bind runs, and set to null by its unbind.
     */
    EditText searchBox;
    ListView listTest;
    TextView cancelButton;
    RelativeLayout emptyLayout;


    Unbinder unbinder;
    /**
     * Null until the first 200 reply, which is why search checks it before notifying.
     */
    EntryAdapter adapter;
    Singleton singleton;

    public SearchFragment() { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Search mode and the hidden header stay in effect until onDetach turns both back.
        MainActivity.instance.setIsSearch(true);
        MainActivity.instance.hideHeader();
        singleton = Singleton.getInstance();

        // Must come before the listeners below and before init, because until it runs searchBox,
        // cancelButton and the other view fields are null.
        unbinder = ButterKnife.bind(this, view);

        searchBox.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            Util.hideKeyboard(v);
                        }
                    }
                });


        searchBox.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Hide the keyboard on the "enter" key
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            Util.hideKeyboard(v);
                        }
                        // Returning false leaves the key event unconsumed, so the box still gets
                        // Enter as usual after the keyboard is hidden.
                        return false;
                    }
                });


        init();
        return view;
    }



    @Override
    public void onDestroy() {
        // Undoes the setMarginLoading(true) made in init.
        MainActivity.instance.setMarginLoading(false);
        super.onDestroy();
    }

    private void init() {
        MainActivity.instance.setMarginLoading(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty box the button leaves the screen and restores the header.
                // Otherwise it only clears the text.
                if (searchBox.getText().toString().isEmpty()) {
                    Util.hideKeyboard(getView());
                    getActivity().getFragmentManager().popBackStack();
                    MainActivity.instance.showHeader();
                } else {
                    // Clearing fires the text watcher, which calls search with an empty string and
                    // so empties the list without sending a request.
                    searchBox.setText("");
                    Util.hideKeyboard(getView());
                }


            }
        });


        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke calls search. Only a 200 response for the text still in the box
                // clears and rebuilds items, so a late answer to older text is dropped.
                String text = s.toString();
                search(text);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }



    @Override
    public void onDetach() {
        MainActivity.instance.showHeader();
        MainActivity.instance.setIsSearch(false);
        super.onDetach();

    }

    protected void showSoftwareKeyboard(boolean showKeyboard) {
        InputMethodManager inputManager = (InputMethodManager) MainActivity.instance
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (MainActivity.instance.getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(MainActivity.instance.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    /**
     * Clears the rows before anything else, so the list goes blank on every edit while the reply
     * is pending.
     */
    private void search(final String text) {
        items.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Empty text sends nothing and shows no loading indicator, and emptyLayout keeps whatever
        // visibility it had.
        if (!text.isEmpty()) {
            MainActivity.instance.showLoading();
            emptyLayout.setVisibility(View.GONE);
            // The query is URI-encoded before Connector builds the URL, so "a b" is sent as
            // "a%20b".
            Ion.with(getActivity())
                    .load("GET", Connector.setSearch(Uri.encode(text)))
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .userAgent(Connector.getHeaderValue(getActivity()))
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            // Runs for every completion, used or dropped, so the indicator goes
                            // away as soon as any reply comes back.
                            MainActivity.instance.hideLoading();
                            // Example: the user types "ab", then "abc". If the reply for "ab"
                            // arrives last, "ab" does not equal "abc" and that reply is ignored.
                            if (e == null && text.equals(searchBox.getText().toString())) {
                                // Every status of 300 or more is logged with the request URL. Only
                                // 200 is handled below, so any other code leaves the list empty.
                                if (result.getHeaders().code() > 299)
                                    Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                                switch (result.getHeaders().code()) {
                                    case 200:
                                        if (MainActivity.instance != null) {
                                            // Clears again because two replies can pass the text
                                            // check for the same text, for example after the box
                                            // is set back to an earlier value. Without this, rows
                                            // would appear twice.
                                            items.clear();
                                            if (adapter != null)
                                                adapter.notifyDataSetChanged();
                                            // Reads three arrays from the body, under the keys
                                            // publications, categories and authors.
                                            JsonArray comicsArray = result.getResult().get("publications").getAsJsonArray();
                                            JsonArray categoriesArray = result.getResult().get("categories").getAsJsonArray();
                                            JsonArray authorArray = result.getResult().get("authors").getAsJsonArray();
                                            // A group gets a header only when it has entries. With
                                            // 2 publications, 0 authors and 1 category the list
                                            // holds 5 rows: header, 2 comics, header, 1 category.
                                            if (comicsArray.size() > 0) {
                                                items.add(new SectionItem("TITULOS"));
                                                for (int i = 0; i < comicsArray.size(); i++) {
                                                    Comic c = new Comic(comicsArray.get(i).getAsJsonObject());
                                                    items.add(c);
                                                }
                                            }
                                            if (authorArray.size() > 0) {
                                                items.add(new SectionItem("AUTORES"));
                                                for (int i = 0; i < authorArray.size(); i++) {
                                                    Author a = new Author(authorArray.get(i).getAsJsonObject());
                                                    items.add(a);
                                                }
                                            }
                                            if (categoriesArray.size() > 0) {
                                                items.add(new SectionItem("CATEGORIAS"));
                                                for (int i = 0; i < categoriesArray.size(); i++) {
                                                    Categorie c = new Categorie(categoriesArray.get(i).getAsJsonObject());
                                                    items.add(c);
                                                }
                                            }

                                            // A fresh adapter is built on each 200 reply over the
                                            // same items list. What the false flag means is
                                            // decided inside EntryAdapter.
                                            adapter = new EntryAdapter(MainActivity.instance, items,false);
                                            adapter.notifyDataSetChanged();
                                            listTest.setAdapter(adapter);

                                            // The empty view shows only when all three arrays came
                                            // back empty.
                                            if (items.size() == 0) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                emptyLayout.setVisibility(View.GONE);
                                            }

                                        } else {
                                            // When the activity reference is gone, no adapter is
                                            // set and the rows stay cleared.
                                            Crashlytics.logException(new Exception("No se creo el adaptador de busqueda ya que el contexto es null"));
                                        }
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
