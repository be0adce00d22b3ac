/*
 * Holds one tab's id, its page title and the content shown on its page.
 */
package com.solvavo.api.ui;

final class TabItem {

    String id = null, name = null;
    
    Renderable content = null;

    public TabItem(final TabPagerView owner, String id, String name) {
        this.id = id;
        this.name = name;
    }
}
