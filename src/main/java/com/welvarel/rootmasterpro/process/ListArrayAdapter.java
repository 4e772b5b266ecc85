/*
 * Adapts a list of Appka entries for a ListView in which header rows, marked by a "my_divider"
 * name prefix, and app rows use separate layouts. Each app row's button either toggles the entry's
 * selection or, for disabled (priority 777) and protected (888) entries, opens a dialog. One
 * dialog re-enables the package through a root shell and the other clears its protection
 * preference, and both then rerun GetRunningApps to rebuild the lists. Selection changes are
 * reported to MainActivity.updateFromAdapter, and the counting helpers read that selection state
 * back.
 */
package com.welvarel.rootmasterpro.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.welvarel.rootmasterpro.MainActivity;
import com.welvarel.rootmasterpro.R;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ListArrayAdapter extends ArrayAdapter<Appka> {

    private ArrayList<Appka> apps;
    private Context ctx;
    /**
     * isApp is passed unchanged to MainActivity.updateFromAdapter on every selection toggle.
     */
    private Boolean isApp, setTimer;

    public ListArrayAdapter(Context context, int textViewResourceId, ArrayList<Appka> objects, Boolean isApp) {
        super(context, textViewResourceId, objects);
        this.apps = objects;
        this.ctx = context;
        this.isApp = isApp;



    }

    /**
     * Asks for confirmation, then queues "pm enable" for the package on a root shell from
     * RootTools. If the shell cannot be opened, times out or root is denied, the error is only
     * printed and no reload happens. MainActivity.MainContext must be set before this is called.
     */
    public static void showEnableDialog(final Appka a) {
        String message = "<font color=#454545>" + a.getAppName() + "\n" + a.getPcgName() + "</font>";

        new AlertDialogWrapper.Builder(MainActivity.MainContext)
                .setTitle("Enable?")
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] strs = {"pm enable " + a.getPcgName()};
                        // Reload the app list once the root command has finished
                        CommandCapture command = new CommandCapture(0, strs) {
                            @Override
                            public void commandCompleted(int id, int exitCode) {
                                new GetRunningApps(MainActivity.MainContext).execute("");
                            }
                        };
                        try {
                            RootTools.getShell(true).add(command);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (TimeoutException e) {
                            e.printStackTrace();
                        } catch (RootDeniedException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes false to the package name plus CommandExecutor.PW, the key GetRunningApps reads, and
     * reruns GetRunningApps. If no protected app remains, that task stops ScreenService and stores
     * false for "app_running".
     */
    public static void showDialog(final Appka a) {

        new AlertDialogWrapper.Builder(MainActivity.MainContext)
                .setTitle("Remove protection?")
                .setMessage(a.getAppName() + "\n" + a.getPcgName())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences settings = MainActivity.MainContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putBoolean(a.getPcgName()+ CommandExecutor.PW,false);
                        editor.commit();

                        new GetRunningApps(MainActivity.MainContext).execute("");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Two types make ListView hand getView only recycled views of the matching layout: 0 for
     * headers, 1 for app rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).getAppName().startsWith("my_divider")) {
            return 0;
        } else {
            return 1;
        }
    }

    public ArrayList<Appka> getList() {
        return apps;
    }

    /**
     * Counts entries whose selected flag is set by the row buttons; headers are included only if
     * their flag is set.
     */
    public int getSelectedAmount() {
        int res = 0;
        for (Appka app : apps) {
            if (app.getSelected())
                res++;
        }
        return res;
    }

    /**
     * Sums getMemory of selected entries and truncates to int, so 12.7 and 30.6 give 43.
     */
    public int getSelectedMemory() {
        double res = 0;
        for (Appka app : apps) {
            if (app.getSelected())
                res += app.getMemory();
        }
        return (int) res;
    }

    /**
     * Keeps entries that are not system, not headers and whose importance is not exactly
     * IMPORTANCE_FOREGROUND. Visible and service processes therefore still count, unlike
     * GetRunningTasks, which groups them with foreground.
     */
    public ArrayList<Appka> getUserTasksList() {
        ArrayList<Appka> a = new ArrayList<>();
        for (Appka app : apps) {
            if (!app.getSystem())
                if(app.getImportance() != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    if (app.getAppName().startsWith("my_divider") == false) {

                        a.add(app);
                    }
        }
        return a;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Headers fill only button and text in the holder, while app rows also fill the image and
        // the three extra text views.
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();

            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item_divider, null);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_item, null);

                holder.image = convertView.findViewById(R.id.imageView);
                holder.mem_text = convertView.findViewById(R.id.mem_text);
                holder.sys_text = convertView.findViewById(R.id.sys_text);
                holder.time_text = convertView.findViewById(R.id.time_text);
            }

            holder.button = convertView.findViewById(R.id.button);
            holder.text = convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            // A recycled view keeps a holder of its own type because getItemViewType separates
            // headers from app rows.
            holder = (ViewHolder) convertView.getTag();
        }
        Appka p = getItem(position);

        if (p.getAppName().startsWith("my_divider")) {
            // Strips the prefix and underlines the remaining title.
            holder.text.setText(Html.fromHtml("<u>" + p.getAppName().replace("my_divider", "") + "</u>"));
        } else {
            String memory = String.format("%.2f MB", p.getMemory());
            if (p.getBoosted())
                memory = "BOOSTED: " + memory;

            holder.text.setText(p.getAppName());
            holder.mem_text.setText(memory);
            holder.image.setImageDrawable(p.getIcon());

            // GetRunningApps passes 777 as importance, so rows from the installed-apps list show
            // no USER/SYSTEM label, while GetRunningTasks rows carry a real importance and get
            // one.
            if (p.getImportance() != 777) {
                if (p.getSystem()) {

                    if (p.getBoosted()) {
                        holder.sys_text.setTextColor(0xff9f9f9f);
                    } else {
                        holder.sys_text.setTextColor(ctx.getResources().getColor(R.color.pink));
                    }
                    holder.sys_text.setText("SYSTEM ");
                } else {
                    if (p.getBoosted()) {
                        holder.sys_text.setTextColor(0xff9f9f9f);
                    } else {
                        holder.sys_text.setTextColor(ctx.getResources().getColor(R.color.green_light));
                    }
                    holder.sys_text.setText("USER ");
                }
            } else {
                holder.sys_text.setText("");
            }


            // Selected and boosted shows the boost icon, selected alone the on icon, otherwise the
            // off icon.
            if (p.getSelected() && p.getBoosted()) {
                holder.button.setImageResource(R.drawable.on_boost);
            } else if (p.getSelected()) {
                holder.button.setImageResource(R.drawable.on);
            } else {
                holder.button.setImageResource(R.drawable.off);
            }


            // Both branches set every style because a recycled row may still carry the other
            // state's colours and typeface.
            if (p.getBoosted()) {
                holder.text.setTextColor(Color.parseColor("#ff565656"));
                holder.button.setBackgroundColor(0xeff7e7e7);
                holder.mem_text.setTextColor(ctx.getResources().getColor(R.color.green_light));
                holder.text.setTypeface(null, Typeface.BOLD);
            } else {
                holder.text.setTextColor(Color.parseColor("#90000000"));
                holder.button.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                holder.mem_text.setTextColor(ctx.getResources().getColor(R.color.best_blue));
                holder.text.setTypeface(null, Typeface.NORMAL);
            }

            // Runs after the icon choice above, so disabled and protected rows always show an
            // empty button; clicking it opens a dialog instead of toggling.
            if (p.getPriority() == 777 || p.getPriority() == 888) {
                holder.button.setImageDrawable(null);
            }
        }
        // The position is stored on the button and read back at click time, so a recycled button
        // acts on the row it currently shows. A new listener replaces the old one on each bind.
        holder.button.setTag(position);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (int) v.getTag();
                if (!getItem(pos).getAppName().startsWith("my_divider")) {

                    if (getItem(pos).getPriority() == 777) {
                        showEnableDialog(getItem(pos));
                    } else if (getItem(pos).getPriority() == 888) {
                        showDialog(getItem(pos));
                    } else {
                        // The icon is updated in place rather than by redrawing the list, using
                        // the same rule as getView but applied to the state after the toggle.
                        Boolean selected = getItem(pos).getSelected();
                        getItem(pos).setSelected(!selected);
                        if (selected) {
                            ((ImageButton) v).setImageResource(R.drawable.off);
                        } else if (getItem(pos).getBoosted()) {
                            ((ImageButton) v).setImageResource(R.drawable.on_boost);
                        } else {
                            ((ImageButton) v).setImageResource(R.drawable.on);
                        }

                        MainActivity.updateFromAdapter(ctx, isApp);

                    }
                }

            }
        });

        return convertView;
    }


    static class ViewHolder {
        private TextView text, mem_text, sys_text, time_text;
        private ImageButton button;
        private ImageView image;
    }
}
