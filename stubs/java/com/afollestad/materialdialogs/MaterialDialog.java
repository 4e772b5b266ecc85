// Stand-in for material-dialogs' MaterialDialog: a Dialog whose title, custom view and buttons are
// built in code by build(), so they exist before show(); written for this project from its callers.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final Button[] buttons = new Button[DialogAction.values().length];
    private View customView;

    MaterialDialog(Builder b) {
        super(b.context);
        Context c = b.context;
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (b.title != null) {
            TextView title = new TextView(c);
            title.setText(b.title);
            title.setTextSize(20);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }
        if (b.layoutRes != 0) {
            ViewGroup parent = b.wrapInScrollView ? new ScrollView(c) : root;
            customView = LayoutInflater.from(c).inflate(b.layoutRes, parent, false);
            parent.addView(customView);
            if (parent != root) root.addView(parent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.END);
        addButton(row, b, DialogAction.NEGATIVE, b.negativeText);
        addButton(row, b, DialogAction.POSITIVE, b.positiveText);
        root.addView(row);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
    }

    private void addButton(LinearLayout row, final Builder b, final DialogAction which, CharSequence text) {
        if (text == null) return;
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (which == DialogAction.NEGATIVE && b.negativeColor != null) button.setTextColor(b.negativeColor);
        button.setOnClickListener(v -> {
            if (b.callback != null) {
                if (which == DialogAction.POSITIVE) b.callback.onPositive(this);
                else b.callback.onNegative(this);
            }
            dismiss();
        });
        buttons[which.ordinal()] = button;
        row.addView(button);
    }

    public View getCustomView() {
        return customView;
    }

    public View getActionButton(DialogAction which) {
        // Returns null for a button whose text was never set, and always for NEUTRAL, since no
        // neutral button is built; material-dialogs instead returns its button view from the
        // layout, hidden when unused.
        return buttons[which.ordinal()];
    }

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) { }

        public void onNegative(MaterialDialog dialog) { }
    }

    public static class Builder {
        final Context context;
        CharSequence title, positiveText, negativeText;
        int layoutRes;
        boolean wrapInScrollView;
        Integer negativeColor;
        ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.layoutRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
