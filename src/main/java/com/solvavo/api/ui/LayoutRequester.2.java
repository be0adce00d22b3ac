package com.solvavo.api.ui;

/**
 * Posted so requestLayout runs after the new root params are in place.
 */
final class LayoutRequester implements Runnable {

    private TabPagerView owner;

    LayoutRequester(final TabPagerView owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        owner.rootLayout.requestLayout();
    }

}
