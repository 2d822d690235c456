package com.lamudi.phonefield;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.Locale;

/**
 * Stand-in for the phonefield library's PhoneEditText (not served by the registry): a country picker
 * (calling code) beside a number field; getPhoneNumber() gives "+<code><digits>" or "" when empty.
 */
public class PhoneEditText extends LinearLayout {
    /** ISO code and calling code of the countries offered, the region's first. */
    private static final String[][] COUNTRIES = {
            {"uy", "598"}, {"ar", "54"}, {"br", "55"}, {"cl", "56"}, {"py", "595"}, {"bo", "591"},
            {"pe", "51"}, {"co", "57"}, {"mx", "52"}, {"es", "34"}, {"us", "1"}};
    private final Spinner country;
    private final EditText number;

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        String[] labels = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            labels[i] = COUNTRIES[i][0].toUpperCase(Locale.ROOT) + " +" + COUNTRIES[i][1];
        }
        country = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);
        addView(country, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        number = new EditText(context);
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(number, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setDefaultCountry(String isoCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equalsIgnoreCase(isoCode)) {
                country.setSelection(i);
            }
        }
    }

    /**
     * A number typed with "+" is taken as international; a national one loses its trunk zeros:
     * "099 123 456" in Uruguay gives "+59899123456".
     */
    public String getPhoneNumber() {
        String typed = number.getText().toString().trim();
        String digits = typed.replaceAll("[^0-9]", "");
        if (typed.startsWith("+")) {
            return digits.isEmpty() ? "" : "+" + digits;
        }
        digits = digits.replaceFirst("^0+", "");
        if (digits.isEmpty()) {
            return "";
        }
        return "+" + COUNTRIES[country.getSelectedItemPosition()][1] + digits;
    }
}
