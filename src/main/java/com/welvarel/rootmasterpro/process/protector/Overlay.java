/*
 * Adds a full-screen window from the overlay layout on top of other apps, and removes it again.
 * The unlock button checks the typed text against the stored hash through
 * ViewSettings.passwordMatches: a match hides the window and a miss shows an error text.
 * showOverlay sets the view field and hideOverlay clears it, so each one guards against a second
 * add or remove.
 */
package com.welvarel.rootmasterpro.process.protector;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvarel.rootmasterpro.R;
import com.welvarel.rootmasterpro.process.ViewSettings;

/**
 * The lock screen laid over a protected app: it goes away when the password whose hash is stored
 * as "myPassword" is typed.
 */
public class Overlay {

    private final Context context;
    private final WindowManager windowManager;
    private View view;

    public Overlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void showOverlay() {
        if (view != null) return;
        view = LayoutInflater.from(context).inflate(R.layout.overlay, null);
        final EditText password = view.findViewById(R.id.overlayPassword);
        final TextView info = view.findViewById(R.id.overlayInfo);
        view.findViewById(R.id.overlayUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored hash is read on each click, so a password changed while the overlay
                // is up is the one that applies.
                String stored = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("myPassword", "");
                if (ViewSettings.passwordMatches(stored, password.getText().toString())) {
                    hideOverlay();
                } else {
                    info.setText("Wrong password");
                }
            }
        });
        // From Android O on, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Flags of 0 leave the window focusable, so the password field can take keyboard input.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 0, PixelFormat.OPAQUE);
        windowManager.addView(view, params);
    }

    public void hideOverlay() {
        if (view == null) return;
        windowManager.removeView(view);
        view = null;
    }
}
