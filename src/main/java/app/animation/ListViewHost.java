package app.animation;

import android.view.View;

import com.solvavo.api.ui.jy;

import java.util.LinkedHashMap;

/**
 * Display side of a list: views, widgets, a data source and scroll or selection positions are
 * pushed in through setters.
 */
public interface ListViewHost {

    /**
     * Interface fields are implicitly static and final. Boolean.valueOf returns the cached
     * Boolean.TRUE and Boolean.FALSE, so identity comparison with them holds.
     */
    public static final Boolean TRUE  = Boolean.valueOf(true);
    public static final Boolean FALSE = Boolean.valueOf(false);

    void attachView(View view);

    void detachView(View rowView);

    void setMode(int mode);

    void show();

    void hide();

    View getView();

    void setFirstWidget(jy widget);

    void setSecondWidget(jy widget);

    void setThirdWidget(jy widget);

    void setFourthWidget(jy widget);

    void setFifthWidget(jy widget);

    void setBackgroundWidget(jy widget);

    void setDataSource(TouchListener listener);

    void setIndexMap(LinkedHashMap map);

    void setLayoutParams2(RowEventListener rowEventListener);

    void setFontName(String name);

    void setFontStyle(String style);

    void setScrollPosition(int[] position);

    void setSelectedPosition(int[] position);

    void setTouchMode(int mode);

    void setFocus();

    void setSize(int index, int newSize);

    void scrollTo(int x, int y);

    void scrollBy(int dx, int dy);

    void setHeight(int height);

    void setEnabled(boolean enabled);

    void refresh();

    void cleanup();

    void onStart();

    int getCount();

    int getMode();

    View getContentView();
}
