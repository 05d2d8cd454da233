/*
 * Stand-in for the AdMob banner SDK (com.google.ads), which is not in this repository. It fetches
 * no ads: see AdView.
 */
package com.google.ads;

public interface Ad {
}
