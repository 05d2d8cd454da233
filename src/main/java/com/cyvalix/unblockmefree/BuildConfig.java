package com.cyvalix.unblockmefree;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
