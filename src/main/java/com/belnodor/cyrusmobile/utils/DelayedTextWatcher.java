package com.belnodor.cyrusmobile.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports the text once typing has paused for the given delay: each change
 * cancels the report still pending and schedules a new one.
 */
public abstract class DelayedTextWatcher implements TextWatcher {
    private final long delay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public DelayedTextWatcher(long delay) {
        this.delay = delay;
    }

    public abstract void afterTextChangedDelayed(CharSequence s);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        final String text = s.toString();
        pending = new Runnable() {
            @Override
            public void run() {
                afterTextChangedDelayed(text);
            }
        };
        handler.postDelayed(pending, delay);
    }
}
