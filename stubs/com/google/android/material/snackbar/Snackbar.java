// Stand-in for Material Components' Snackbar (com.google.android.material:material, not usable
// here: an AAR). A small real one: show() adds a bar (message + optional action button) at the
// bottom of the window's content view (android.R.id.content, else the top-most parent of the
// given view) and removes it after the duration; tapping the action runs its listener and
// dismisses the bar.
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike Material's Snackbar, this one has no shared manager that queues bars so only one shows at
 * a time. It also has no slide in or out: show() adds the view at once, and several bars can be on
 * screen together.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup targetParent;
    private final LinearLayout view;
    private final TextView messageView;
    private final Button actionView;
    private int duration;
    private final Runnable dismissRunnable = this::dismiss;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.targetParent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(0xFF323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(text);
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setVisibility(View.GONE);
        view.addView(actionView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.");
        }
        return new Snackbar(parent, text, duration);
    }

    /**
     * Unlike the library, this search never prefers a CoordinatorLayout. It stops only at the
     * content FrameLayout, and otherwise keeps the top-most ViewGroup it reached.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout && current.getId() == android.R.id.content) {
                return (ViewGroup) current;
            }
            if (current instanceof ViewGroup) fallback = (ViewGroup) current;
            ViewParent p = current.getParent();
            current = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (text == null || text.length() == 0 || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(v -> {
                listener.onClick(v);
                dismiss();
            });
        }
        return this;
    }

    public Snackbar setActionTextColor(int color) {
        actionView.setTextColor(color);
        return this;
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public View getView() {
        return view;
    }

    public boolean isShown() {
        return view.getParent() != null;
    }

    public void show() {
        if (view.getParent() == null) {
            ViewGroup.LayoutParams lp;
            if (targetParent instanceof FrameLayout) {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            targetParent.addView(view, lp);
        }
        view.removeCallbacks(dismissRunnable);
        long millis = duration == LENGTH_SHORT ? 1500L : duration == LENGTH_LONG ? 2750L : duration;
        if (duration != LENGTH_INDEFINITE && millis > 0) {
            view.postDelayed(dismissRunnable, millis);
        }
    }

    /**
     * The view is removed at once, with none of the library's exit animation.
     */
    public void dismiss() {
        view.removeCallbacks(dismissRunnable);
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) ((ViewGroup) p).removeView(view);
    }
}
