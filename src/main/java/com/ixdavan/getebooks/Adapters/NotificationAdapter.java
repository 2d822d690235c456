/*
 * Shows the user's notifications in a RecyclerView and turns taps on them into navigation and
 * server calls. Each bound row gets its title, description and image, a dark background once read,
 * a tap handler and a long-press handler. A tap marks the item read locally, opens the screen
 * named by the notification's target, then sends a PUT to mark it read on the server. A long press
 * asks for confirmation and then sends a DELETE. Both requests go through MainActivity.instance
 * with the signed-in user's token from the shared Singleton, and their callbacks hide the loading
 * view, log status codes above 299 and log the user out on 401.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.thefinestartist.finestwebview.FinestWebView;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.AuthorFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.Notification;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private Context mContext;
    /**
     * The caller's list itself is held, not a copy, so marking rows read and removing deleted ones
     * change the same list the caller passed in.
     */
    private ArrayList<Notification> notifications;

    /**
     * Shared app state: supplies the current user's token for the Authorization header and
     * performs logOut when the server answers 401.
     */
    Singleton singleton;

    public NotificationAdapter(ArrayList<Notification> notifications, Context context) {
        this.notifications = notifications;
        this.mContext = context;
        singleton = Singleton.getInstance();

    }

    /**
     * Keeps the row's views found once per inflated cell, so binding a recycled row does not
     * search the layout again.
     */
    public static class NotificationHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;
        ImageView notificationImage;
        RelativeLayout background;
        View divider;
        NotificationHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.notification_tittle);
            description = (TextView) itemView.findViewById(R.id.notification_content);
            notificationImage = (ImageView) itemView.findViewById(R.id.anotation_image);
            background = (RelativeLayout) itemView.findViewById(R.id.backgroud_notif);
            divider = (View) itemView.findViewById(R.id.divider);

        }
    }

    @Override
    public NotificationAdapter.NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_cell, parent, false);
        NotificationAdapter.NotificationHolder holder = new NotificationAdapter.NotificationHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.NotificationHolder holder, final int position) {

        final Notification notification = notifications.get(position);

        holder.title.setText(notification.getTitle());
        holder.description.setText(notification.getDescription());



        // Loading through MainActivity.instance rather than mContext ties the image request to
        // that activity's lifecycle.
        Glide
                .with(MainActivity.instance)
                .load(notification.getUrl_image())
                .into(holder.notificationImage);



        // Read rows get a semi-transparent dark grey; the else branch is needed because a recycled
        // holder would otherwise keep the colour of the row it showed before.
        if(notification.isReaded())
        {
            holder.background.setBackgroundColor(Color.parseColor("#95212121"));
        }
        else
        {
            holder.background.setBackgroundColor(Color.TRANSPARENT);
        }



        // A long press never navigates; it only opens the delete confirmation for this row's
        // notification.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                showDialog(notification);


                // Returning true consumes the long press, so the release does not also click the row.
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The flag is set before notifyDataSetChanged, so the redraw already shows this
                // row with the read background.
                notifications.get(position).setReaded(true);

                // target has the form "<type>|<value>"
               String[] components = notification.getTarget().split("\\|");
                notifyDataSetChanged();

                // Dispatches on the part before the pipe; for example "author|42" gives ["author",
                // "42"] and opens author 42. The split takes a regex, hence the escaped pipe, and
                // only components[1] is used, so a url containing a further pipe is cut there. A
                // target with no pipe makes components[1] throw, a non-numeric id throws
                // NumberFormatException, and an unknown type opens nothing, though the read
                // request is still sent.
                switch (components[0])
                {

                    case "author":

                        // Only the id is set; the author screen receives this otherwise empty
                        // Author.
                        Author author  =  new Author();

                        author.setId(Integer.parseInt(components[1]));
                        MainActivity.instance.switchContent(AuthorFragment.newInstance(   author) , true);
                        Bundle params = new Bundle();
                        // Both analytics events name the notifications screen as their source
                        // under the "controller" key.
                        params.putString("controller", "NotificationsViewController");

                        // Analytics is logged only while the activity instance exists.
                        if(MainActivity.instance != null) {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.instance);
                            mFirebaseAnalytics.logEvent("author_page", params);
                        }

                        break;

                    case "comic":

                        // Unlike the author case, the analytics event here is logged before the
                        // screen changes.
                        Comic comic = new Comic();
                        comic.setId(Integer.parseInt(components[1]));
                        Bundle params2 = new Bundle();
                        params2.putString("controller", "NotificationsViewController");

                        if(MainActivity.instance != null) {
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.instance);
                            mFirebaseAnalytics.logEvent("comic_page", params2);
                        }
                        MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic), true);

                        break;

                    // A collection id opens the collection screen, and no analytics event is
                    // logged.
                    case "collection":


                        Comic collectionComic = new Comic();
                        collectionComic.setId(Integer.parseInt(components[1]));
                        MainActivity.instance.switchContent(CollectionFragment.newInstance(collectionComic), true);
                        break;


                    case "url":

                        // The url value opens in an in-app web view whose toolbar uses the app's
                        // color_1.
                        new FinestWebView.Builder(mContext)
                                .toolbarColor(mContext.getResources().getColor(R.color.color_1))
                                .show(components[1]);
                        break;
                }
                // Sent after the switch: switchContent cancels the requests already pending.
                markReaded(String.valueOf(notification.getId()),Connector.markReadNotif(String.valueOf(notification.getId())));
            }
        });


    }

    /**
     * Builds the delete confirmation. From Lollipop on it uses the platform Material alert theme,
     * and older versions use the context's default theme. Only the positive button acts, by
     * sending the delete request for this notification.
     */
    private void showDialog(final Notification notification) {


        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle(R.string.del_notif)
                .setMessage(R.string.del_notif2)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deleteNotif(String.valueOf(notification.getId()), notification);


                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sends a PUT with the body {"is_readed": true} to the given URL. The row was already marked
     * read locally, so a 200 needs no further work. A 500 shows a toast, a 401 logs the user out,
     * and a transport error only hides the loading view.
     */
    private void markReaded(String id, String url)
    {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("is_readed",true);

        Ion.with(MainActivity.instance)
                .load("PUT", url)
                .addHeader("Content-Type", "application/json")
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {


                        // Runs for every outcome, transport errors included, before the status is
                        // looked at.
                        MainActivity.instance.hideLoading();


                        if(e == null) {

                           // Any code from 300 up is sent to Crashlytics as the request URI
                           // followed by the code, for example "<uri> 404". Codes other than 200,
                           // 401 and 500 trigger nothing else.
                           if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            switch (result.getHeaders().code()) {


                                case 200:



                                    break;

                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);


                                    break;

                            }


                        }

                    }
                });



    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Deletes on the server. The notification itself is removed on 204, since its position may have
     * changed by then.
     */
    private void deleteNotif(String id,final Notification notification)
    {


        // The notification id is carried only in the URL built by Connector.deleteNotif; the
        // request has no body.
        Ion.with(MainActivity.instance)
                .load("DELETE", Connector.deleteNotif(id))
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {


                        MainActivity.instance.hideLoading();


                        if(e == null) {

                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }

                            switch (result.getHeaders().code()) {


                                case 204:

                                    notifications.remove(notification);
                                    // Redrawing the whole list rebinds every row, so the positions
                                    // captured by the click listeners match the list again after
                                    // the removal.
                                    notifyDataSetChanged();

                                    break;

                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);


                                    break;

                            }


                        }

                    }
                });



    }
}
