package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the BottomBar library (not served by the registry): a row of one clickable TextView
 * per tab, read from the @xml resource named by the bb_tabXmlResource attribute
 * (&lt;tabs&gt;&lt;tab id="@id/..." title="..." icon="@drawable/..."/&gt;&lt;/tabs&gt;). Choosing another
 * tab tells the select listener its id; choosing the current tab tells the reselect listener.
 */
public class BottomBar extends LinearLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final List<TextView> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int xmlRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "bb_tabXmlResource", 0);
        if (xmlRes == 0 && attrs != null) {
            xmlRes = attrs.getAttributeResourceValue(null, "bb_tabXmlResource", 0);
        }
        if (xmlRes != 0) {
            readTabs(xmlRes);
        }
        updateTabs();
    }

    private void readTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the id, title and icon of each tab are read, so other per-tab attributes
                // the library accepts, such as activeColor or inActiveColor, have no effect in
                // this stub.
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    int iconRes = parser.getAttributeResourceValue(null, "icon", 0);
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title"),
                            iconRes);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot read the BottomBar tabs", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, String title, int iconRes) {
        final TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        if (iconRes != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(getContext(), iconRes), null, null);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(tabs.indexOf(tab));
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        if (position == currentPosition) {
            if (reselectListener != null) {
                reselectListener.onTabReSelected(tabs.get(position).getId());
            }
            return;
        }
        currentPosition = position;
        updateTabs();
        if (selectListener != null) {
            selectListener.onTabSelected(tabs.get(position).getId());
        }
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    /** Tells the new listener the current tab at once, as nothing else loads the first screen. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == currentPosition);
            tabs.get(i).setAlpha(i == currentPosition ? 1f : 0.5f);
        }
    }
}
