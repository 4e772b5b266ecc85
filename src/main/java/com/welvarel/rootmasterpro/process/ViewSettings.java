/*
 * Builds the settings screen and the password setup dialog, and hashes and checks the stored app
 * password. initSettings must run first: it loads the "prefs" preferences and the list view, which
 * setData and setupDialog then reach through static fields. setupDialog keeps two flags, one for
 * the current password and one for the new pair, and its text watchers update them on each
 * keystroke. checkEnabled enables OK only when both flags hold, and OK stores a salted PBKDF2 hash
 * under "myPassword" for passwordMatches to check later.
 */
package com.welvarel.rootmasterpro.process;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvarel.rootmasterpro.R;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ViewSettings {
    /**
     * Replaced by setData on each call; public so other code can reach the adapter currently on
     * the list.
     */
    public static ListArrayAdapter listAdapter;
    private static ListView listView;
    private static Button pwSetup, like, dislike;
    private static SharedPreferences sp;
    /**
     * pw0 means the current password is accepted or none is stored; pw1 means the new password and
     * its confirmation are equal and not blank. setupDialog resets both before any watcher reads
     * them, because unboxing a null Boolean would throw.
     */
    private static Boolean pw0, pw1;
    private static EditText passwordInput0, passwordInput1, passwordInput2;

    /**
     * OK button of the most recent dialog; checkEnabled toggles it, and each setupDialog call
     * overwrites it and the fields around it.
     */
    private static View positiveAction;
    private static TextView pwInfo;
    private static TextView pwInfo0;

    /** The password as stored: its salt and its PBKDF2 hash with that salt, both in Base64. */
    public static String hashPassword(String password, byte[] salt) {
        try {
            // 10000 iterations and a 256-bit key give a 32-byte hash. With the 16-byte salt from
            // setupDialog, the result is 24 Base64 chars, a colon and 44 chars, 69 in all.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked so callers need not handle GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the password is the one stored by hashPassword, or one stored as it is by earlier versions. */
    public static boolean passwordMatches(String stored, String password) {
        // Base64 output never contains a colon, so a hashed value splits into exactly a salt part
        // and a hash part.
        String[] parts = stored.split(":");
        // Any other shape, for example "1234" with no colon, is compared as plain text.
        if (parts.length != 2) return stored.equals(password);
        // Rehashes the candidate with the stored salt and compares the whole salt:hash strings as
        // bytes.
        return MessageDigest.isEqual(stored.getBytes(),
                hashPassword(password, Base64.decode(parts[0], Base64.NO_WRAP)).getBytes());
    }

    private static void checkEnabled(){
        // Only the text watchers call this, after setupDialog has set both flags.
        if (pw0 && pw1)
        {
            positiveAction.setEnabled(true);
        }
        else
        {
            positiveAction.setEnabled(false);
        }
    }


    public static void initSettings(final Activity activity, View view)
    {
        // Alarm and Boot open the same "prefs" file.
        sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        listView = view.findViewById(R.id.list);



        // A tiny one-line view added as a footer, so the list ends with a small blank row after
        // its last item.
        TextView emptyView = new TextView(activity);

        emptyView.setLines(1);
        emptyView.setTextSize(5);

        listView.addFooterView(emptyView, null, true);
        pwSetup = view.findViewById(R.id.pwSetup);
        like = view.findViewById(R.id.like);
        dislike = view.findViewById(R.id.dislike);



        pwSetup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setupDialog(activity);

            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageLink = activity.getPackageName();

                // Tries the store app's market scheme first. If no app handles it, the fallback
                // opens the store's web page in a browser.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageLink)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + packageLink)));
                }
            }
        });


        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                       // ACTION_SENDTO with a mailto URI lets only mail apps answer, and the
                       // chooser lets the user pick one.
                       Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Root Task Manager PROBLEM (ENGLISH)");
                activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
    }

    public static void setData(Context mContext, ArrayList<Appka> mAppka) {
        // Needs listView from initSettings. Each call builds a fresh adapter over the given list.
        listAdapter = new ListArrayAdapter(mContext, R.layout.main_item, mAppka, true);
        listView.setAdapter(listAdapter);
    }


    public static void setupDialog(final Context context) {
        // Reset first, so a value left from an earlier dialog can't enable OK. The check below may
        // then set pw0.
        pw1 = pw0 = false;

        MaterialDialog mDialog = new MaterialDialog.Builder(context)
                .title("Password setup")
                .customView(R.layout.pw_setup, true)
                .positiveText("OK")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        // Reached only while OK is enabled, so both checks have passed. Each save
                        // draws a fresh 16-byte salt, so saving the same password twice stores
                        // different strings.
                        SharedPreferences.Editor editor = sp.edit();
                        byte[] salt = new byte[16];
                        new SecureRandom().nextBytes(salt);
                        editor.putString("myPassword", hashPassword(passwordInput1.getText().toString(), salt));
                        // commit writes synchronously, so the hash is stored before the toast
                        // appears.
                        editor.commit();
                       Toast.makeText(context, "Password successfully created", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {

                    }
                })
                .build();

        // No password stored yet: hide the current-password label and field and count that check
        // as passed, so only the new pair decides.
        if(sp.getString("myPassword", "").equals("")) {
            pw0 = true;
            TextView pwText;


            pwText = mDialog.getCustomView().findViewById(R.id.pwText0);
            pwText.setVisibility(View.GONE);
            EditText pwInput = mDialog.getCustomView().findViewById(R.id.password0);
            pwInput.setVisibility(View.GONE);
        }

        pwInfo0 = mDialog.getCustomView().findViewById(R.id.pwInfo0);
        passwordInput0 = mDialog.getCustomView().findViewById(R.id.password0);
        passwordInput0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Reads the stored value again on every keystroke; an empty store accepts any
                    // input.
                    if (sp.getString("myPassword", "").equals("") || passwordMatches(sp.getString("myPassword", ""), passwordInput0.getText().toString())) {
                        pw0 = true;
                        pwInfo0.setText("");
                    } else {
                        pw0 = false;
                        pwInfo0.setText("Wrong current password");
                    }
                    checkEnabled();
                }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Fetched before show so the watchers and the line after show can toggle it.
        positiveAction = mDialog.getActionButton(DialogAction.POSITIVE);

        pwInfo = mDialog.getCustomView().findViewById(R.id.pwInfo);
        passwordInput1 = mDialog.getCustomView().findViewById(R.id.password1);
        passwordInput2 = mDialog.getCustomView().findViewById(R.id.password2);

        passwordInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers run the same test, since editing either field can make the pair
                // match or stop matching. For example "ab" and "ab" pass, while two space-only
                // entries fail because s trimmed is empty.
                if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString()) && s.toString().trim().length() > 0) {
                    pw1 = true;
                    pwInfo.setText("");
                } else {
                    pw1 = false;
                    pwInfo.setText("Password does not match");
                }
                   checkEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordInput1.getText().toString().equals(passwordInput2.getText().toString()) && s.toString().trim().length() > 0) {
                    pw1 = true;
                    pwInfo.setText("");
                } else {
                    pw1 = false;
                    pwInfo.setText("Password does not match");
                }
                   checkEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        mDialog.show();
        // Disabled after show so the dialog opens with OK off until checkEnabled turns it on.
        positiveAction.setEnabled(false);
    }





}
