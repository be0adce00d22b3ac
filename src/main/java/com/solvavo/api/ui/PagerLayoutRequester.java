/*
 * Posted after a fixed height is set, so that the tab pager's root layout is laid out again.
 */
package com.solvavo.api.ui;

final class PagerLayoutRequester implements Runnable {

    private TabPagerView owner;

    PagerLayoutRequester(final TabPagerView owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        owner.rootLayout.requestLayout();
    }

}
