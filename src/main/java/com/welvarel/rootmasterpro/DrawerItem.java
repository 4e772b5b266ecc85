/*
 * One drawer entry: an icon resource id, 0 for none, and a label.
 */
package com.welvarel.rootmasterpro;

public class DrawerItem {

    public int icon;
    public String name;

    public DrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
