package com.obtatec.calendar.event;

import amigoui.widget.AmigoEditText;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a field's text at most max characters: whatever goes past the limit is cut off, whether
 * typed, pasted or set from the loaded event.
 */
class TextLengthWatcher implements TextWatcher {
    final int max;

    TextLengthWatcher(final EditEventActivity activity, final AmigoEditText editText, final int max) {
        this.max = max;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Once the text fits, this check stops the watcher's own delete from cutting again. For
        // example, max 10 with 12 characters deletes positions 10 to 12.
        if (s.length() > max) {
            // The delete calls this watcher again, with the text now at the limit.
            s.delete(max, s.length());
        }
    }
}
