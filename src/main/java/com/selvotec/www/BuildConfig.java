package com.selvotec.www;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
