// Stand-in for material-dialogs' DialogAction: names a dialog button; written for this project from its callers.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
