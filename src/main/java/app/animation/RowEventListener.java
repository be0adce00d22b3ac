package app.animation;

/**
 * Told when a row of a list is clicked or selected.
 */
public interface RowEventListener {
    /**
     * RowAdapter's page taps pass true as flag.
     */
    void onItemClick(int section, int row, boolean flag);
}
