package com.evdarix.deskclock;

/**
 * The build's generated configuration, written by hand: the folders under assets/theme/ that hold
 * the built-in themes besides the default one at the assets' root.
 */
public final class BuildConfig {
    public static final String[] THEME_DIRS = {"mint"};
}
