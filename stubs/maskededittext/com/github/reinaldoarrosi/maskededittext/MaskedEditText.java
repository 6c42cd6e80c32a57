// Stand-in for com.github.reinaldoarrosi.maskededittext.MaskedEditText (MaskedEditText, not
// served here). An EditText that formats what is typed after a mask: in the mask, '9' takes a
// digit, 'A' a letter and '*' a letter or a digit; any other character is written as it is,
// e.g. "99/99/9999" turns the typed "12052024" into "12/05/2024". An empty mask formats nothing.
package com.github.reinaldoarrosi.maskededittext;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    private String mask = "";
    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * No mask is read from the layout attributes here, so the mask stays empty until setMask is
     * called; the real view also takes its mask from XML.
     */
    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyMask(s);
            }
        });
    }

    /** Sets the mask and formats the current text with it. */
    public void setMask(String mask) {
        this.mask = mask == null ? "" : mask;
        Editable text = getText();
        if (text != null) {
            applyMask(text);
        }
    }

    public String getMask() {
        return mask;
    }

    /** With removeMask, only the characters typed into the mask's places; otherwise the text as shown. */
    public Editable getText(boolean removeMask) {
        Editable text = getText();
        if (!removeMask || mask.isEmpty() || text == null) {
            return text;
        }
        return new SpannableStringBuilder(rawInput(text, text.length()));
    }

    private void applyMask(Editable text) {
        if (formatting || mask.isEmpty()) {
            return;
        }
        int cursor = getSelectionEnd();
        String raw = rawInput(text, text.length());
        int rawBeforeCursor = cursor < 0 ? raw.length() : rawInput(text, cursor).length();

        StringBuilder formatted = new StringBuilder();
        int used = 0;
        int newCursor = 0;
        for (int i = 0; i < mask.length() && used < raw.length(); i++) {
            char m = mask.charAt(i);
            if (isPlaceholder(m)) {
                // Typed characters that do not fit this place are dropped.
                while (used < raw.length() && !fits(m, raw.charAt(used))) {
                    used++;
                }
                if (used == raw.length()) {
                    break;
                }
                formatted.append(raw.charAt(used++));
                if (used <= rawBeforeCursor) {
                    newCursor = formatted.length();
                }
            } else {
                formatted.append(m);
            }
        }
        // Literals written after the last typed character are dropped again, so deleting works.
        int end = formatted.length();
        while (end > 0 && !isPlaceholderAt(end - 1)) {
            end--;
        }
        formatted.setLength(end);
        newCursor = Math.min(newCursor, end);

        if (!formatted.toString().equals(text.toString())) {
            formatting = true;
            text.replace(0, text.length(), formatted);
            formatting = false;
        }
        if (hasFocus() || cursor >= 0) {
            setSelection(Math.min(newCursor, getText().length()));
        }
    }

    /** The characters of text[0, end) that could go into one of the mask's places. */
    private String rawInput(CharSequence text, int end) {
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < end; i++) {
            char c = text.charAt(i);
            // A character in a literal place of the mask is the literal itself.
            if (i < mask.length() && !isPlaceholder(mask.charAt(i)) && mask.charAt(i) == c) {
                continue;
            }
            if (Character.isLetterOrDigit(c)) {
                raw.append(c);
            }
        }
        return raw.toString();
    }

    private boolean isPlaceholderAt(int index) {
        return index < mask.length() && isPlaceholder(mask.charAt(index));
    }

    private static boolean isPlaceholder(char m) {
        return m == '9' || m == 'A' || m == '*';
    }

    private static boolean fits(char m, char c) {
        switch (m) {
            case '9':
                return Character.isDigit(c);
            case 'A':
                return Character.isLetter(c);
            default:
                return Character.isLetterOrDigit(c);
        }
    }
}
