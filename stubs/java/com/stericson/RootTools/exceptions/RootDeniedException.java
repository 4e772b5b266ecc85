// Stand-in for RootTools' RootDeniedException: thrown when su is refused; written for this project from its callers.
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
