package com.syvonix.lib.applet.page.view.refresh;

/** The header a page's pull-down refresh shows above the page (a view that implements this). */
public interface PageHeader {

    /** The pull went to the given share (0 to 1 and beyond) of the distance that starts a refresh. */
    void onPull(float fraction);

    void onRefreshing();

    /**
     * The header closed, after a refresh or an abandoned pull.
     */
    void onReset();
}
