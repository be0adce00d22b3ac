package com.solvavo.api.ui;

/**
 * Told when a strip, pager or list is stepped past its first (prev true) or last item.
 */
public interface StripEventListener {
    /**
     * Called only at the ends, not for steps within the items.
     */
    void onNavigate(boolean prev);
}
