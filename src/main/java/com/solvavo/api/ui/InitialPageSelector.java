/*
 * Posted by the tab pager's constructor; if the pager still shows page 0, it runs the
 * page-selection handling for that page.
 */
package com.solvavo.api.ui;

final class InitialPageSelector implements Runnable {

    private TabPagerView owner;

    InitialPageSelector(final TabPagerView owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        //fire the selection for the first page
        if (owner.pager.getCurrentItem() == 0) {
            owner.onPageSelected(0);
        }
    }

}
