/*
 * Stand-in for the vendor's loader library (com.vendor.loader), which no registry serves. The app
 * only keeps a reference to Loader.DEFAULT and calls nothing on it.
 */
package com.vendor.loader;

public final class Loader {

    /** The shared loader. */
    public static final Loader DEFAULT = new Loader();

    private Loader() {
    }
}
