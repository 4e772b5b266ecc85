// Stand-in for AELV's AelvCustomAction: called when an expand/collapse animation ends; written for this project from its callers.
package com.leocardz.aelv.library;

public interface AelvCustomAction {
    void onEndAnimation(int position);
}
