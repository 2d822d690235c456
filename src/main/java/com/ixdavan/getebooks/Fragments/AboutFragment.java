/*
 * Runs the app's about screen: it shows the installed version and reacts to taps on four text
 * entries. Rate opens a rating dialog, and privacy and terms each log an "open_web" analytics
 * event and open a page in an in-app web view. Suggestions replaces MainActivity's content with
 * SugerenciasFragment. Views are bound in onCreateView and released in onDestroyView through the
 * stored Unbinder.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thefinestartist.finestwebview.FinestWebView;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.R;

import hotchemi.android.rate.AppRate;

public class AboutFragment extends Fragment {

  @BindView(R.id.txt_rateStore)
  TextView txtRateStore;
  @BindView(R.id.version_code)
  TextView versionCode;
  @BindView(R.id.privacy)
  TextView privacy;
  @BindView(R.id.txt_termes_and_conditions)
  TextView txtTermesAndConditions;
  @BindView(R.id.txt_sugerencias)
  TextView txtSugerencias;
  /**
   * Set in onCreateView and used in onDestroyView, so teardown relies on onCreateView having run
   * first.
   */
  Unbinder unbinder;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_about, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Shows versionName with versionCode in parentheses; versionName "2.1" with versionCode 15
    // gives "2.1 (15)".
    versionCode.setText(getaappVersion());

    return view;
  }


  private void showRatePopUp() {
    AppRate.with(getActivity())
        .showRateDialog(getActivity());
  }

  public String getaappVersion() {
    // Returned unchanged when the package lookup fails.
    String version = "-";
    try {
      // Flag 0 asks for no extra package data; only the two version fields are read.
      PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
      version = pInfo.versionName + " (" + String.valueOf(pInfo.versionCode) + ")";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // The failure is also reported to Crashlytics as a non-fatal exception, and the screen shows
      // "-".
      Crashlytics.logException(e);
    }


    return version;
  }

  public AboutFragment() {
  }

  public static AboutFragment newInstance() {
    AboutFragment fragment = new AboutFragment();
    Bundle args = new Bundle();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick({R.id.txt_rateStore, R.id.privacy, R.id.txt_termes_and_conditions, R.id.txt_sugerencias})
  public void onViewClicked(View view) {
    // Each id listed in the @OnClick annotation has its own case here.
    switch (view.getId()) {
      case R.id.txt_rateStore:
        showRatePopUp();
        break;
      case R.id.privacy:

        Bundle privacy = new Bundle();
        privacy.putString("url", "https://help.bookstore.example/privacy.html");
        // The "controller" value tags the analytics event with the screen that opened the page.
        privacy.putString("controller", "AboutViewController");
        // The event is logged only when MainActivity.instance exists, but the page opens either
        // way.
        if (MainActivity.instance != null) {
          FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("open_web", privacy);
        }
        // The toolbar is tinted with color_1 from resources.
        new FinestWebView.Builder(getActivity())
            .toolbarColor(getResources().getColor(R.color.color_1))
            .show("https://help.bookstore.example/privacy.html");
        break;
      case R.id.txt_termes_and_conditions:
        Bundle b = new Bundle();
        String url = "https://help.bookstore.example/terms_google.html";
        b.putString("url", url);
        b.putString("controller", "AboutViewController");
        if (MainActivity.instance != null) {
          FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("open_web", b);
        }

        new FinestWebView.Builder(getActivity())
            .toolbarColor(getResources().getColor(R.color.color_1))
            .show("https://help.bookstore.example/terms_google.html");

        break;
      case R.id.txt_sugerencias:
        MainActivity.instance.switchContent(SugerenciasFragment.newInstance(), true);
        break;
    }
  }
}
