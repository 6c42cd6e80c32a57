// Stand-in for com.hbb20.CountryCodePicker (CountryCodePicker "ccp", not served here). A TextView
// showing the chosen country's calling code; tapping it offers a short list of real countries.
// A number counts as valid when its national part has a length that country's plan uses (no
// full numbering-plan check). Automatic formatting is only remembered, never applied.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    /** Name code, name, calling code, allowed lengths of the national number (without a trunk 0). */
    private static final Object[][] COUNTRIES = {
        {"IN", "India", "91", new int[] {10}},
        {"US", "United States", "1", new int[] {10}},
        {"CA", "Canada", "1", new int[] {10}},
        {"GB", "United Kingdom", "44", new int[] {9, 10}},
        {"AU", "Australia", "61", new int[] {9}},
        {"AE", "United Arab Emirates", "971", new int[] {8, 9}},
        {"SG", "Singapore", "65", new int[] {8}},
        {"ZA", "South Africa", "27", new int[] {9}},
        {"FR", "France", "33", new int[] {9}},
        {"KE", "Kenya", "254", new int[] {9}},
        {"PK", "Pakistan", "92", new int[] {10}},
        {"BD", "Bangladesh", "880", new int[] {10}},
    };

    private int selected;
    private EditText carrierNumberEditText;
    private boolean ccpClickable = true;
    private boolean numberAutoFormattingEnabled = true;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The device's country when it is on the list, else India.
        int local = indexOf(Locale.getDefault().getCountry());
        selected = local >= 0 ? local : indexOf("IN");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ccpClickable) {
                    showPicker();
                }
            }
        });
        show();
    }

    public int getSelectedCountryCodeAsInt() {
        return Integer.parseInt(code(selected));
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + code(selected);
    }

    /**
     * Only keeps the field; no text watcher is added, so no formatting or validity callback runs
     * as it does in the library.
     */
    public void registerCarrierNumberEditText(EditText editText) {
        carrierNumberEditText = editText;
    }

    public void setNumberAutoFormattingEnabled(boolean enabled) {
        numberAutoFormattingEnabled = enabled;
    }

    public void setCcpClickable(boolean clickable) {
        ccpClickable = clickable;
    }

    /** Whether the registered number field holds a number of a length the chosen country uses. */
    public boolean isValidFullNumber() {
        // Only the digit count is checked, against the lengths in COUNTRIES, where the library
        // validates with libphonenumber; for GB, a 0 followed by ten digits loses the 0, leaves 10
        // and passes.
        if (carrierNumberEditText == null) {
            return false;
        }
        String digits = carrierNumberEditText.getText().toString().replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) {
            digits = digits.substring(1); // the trunk prefix of a national format
        }
        for (int length : (int[]) COUNTRIES[selected][3]) {
            if (digits.length() == length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a number that starts with a calling code ("+" optional): the country is chosen from it
     * and the rest goes into the registered number field. The chosen country is kept when its code
     * fits (so +1 stays Canada if Canada was chosen).
     */
    public void setFullNumber(String fullNumber) {
        // The country comes from matching calling-code prefixes in this short list, not from
        // libphonenumber; with India chosen, +1 picks United States (the first match, since
        // Canada's code is no longer), and when no code matches, the country stays and all digits
        // go into the field.
        String digits = fullNumber == null ? "" : fullNumber.replaceAll("[^0-9]", "");
        int found = -1;
        for (int i = 0; i < COUNTRIES.length; i++) {
            boolean longer = found < 0 || code(i).length() > code(found).length();
            if (digits.startsWith(code(i)) && (longer || i == selected)) {
                found = i;
            }
        }
        if (found >= 0) {
            selected = found;
            digits = digits.substring(code(found).length());
            show();
        }
        if (carrierNumberEditText != null) {
            carrierNumberEditText.setText(digits);
        }
    }

    private void showPicker() {
        String[] names = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            names[i] = COUNTRIES[i][1] + " (+" + code(i) + ")";
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> {
                    selected = which;
                    show();
                })
                .show();
    }

    private void show() {
        setText(COUNTRIES[selected][0] + " +" + code(selected));
    }

    private static String code(int index) {
        return (String) COUNTRIES[index][2];
    }

    private static int indexOf(String nameCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(nameCode)) {
                return i;
            }
        }
        return -1;
    }
}
