/*
 * Declares what a list view host offers the rest of the package: attaching and detaching row
 * views, showing and hiding, styling through five numbered widget slots plus a background, and
 * wiring a data source, index map and row listener. It also covers fonts, scroll and selection
 * positions, touch mode and sizing. No behavior lives here; each implementation decides what the
 * calls do.
 */
package app.animation;

import android.view.View;

import com.solvavo.api.ui.WidgetStyle;

import java.util.LinkedHashMap;

public interface ListViewHost {

    /**
     * Shared boxed Boolean constants; interface fields are implicitly public, static and final.
     */
    public static final Boolean TRUE  = Boolean.valueOf(true);
    public static final Boolean FALSE = Boolean.valueOf(false);

    void attachView(View view);

    void detachView(View rowView);

    void setMode(int mode);

    void show();

    void hide();

    View getView();

    void setFirstWidget(WidgetStyle widget);

    void setSecondWidget(WidgetStyle widget);

    void setThirdWidget(WidgetStyle widget);

    void setFourthWidget(WidgetStyle widget);

    void setFifthWidget(WidgetStyle widget);

    void setBackgroundWidget(WidgetStyle widget);

    void setDataSource(TouchListener listener);

    void setIndexMap(LinkedHashMap map);

    void setRowEventListener(RowEventListener rowEventListener);

    void setFontName(String name);

    void setFontStyle(String style);

    void setScrollPosition(int[] position);

    void setSelectedPosition(int[] position);

    void setTouchMode(int mode);

    void setFocus();

    void setSize(int index, int newSize);

    void scrollToItemAt(int x, int y);

    void moveToItemAt(int x, int y);

    void setHeight(int height);

    void setSelectable(boolean enabled);

    void refresh();

    void cleanup();

    void onStart();

    int getCount();

    int getMode();

    View getContentView();
}
