/*
 * Stand-in for the AdMob banner SDK (com.google.ads), which is not in this repository. It fetches
 * no ads: see AdView.
 */
package com.google.ads;

public class AdRequest {
    /** This stand-in never fails to load, so it names no error. */
    public enum ErrorCode {
    }
}
