/*
 * Checks individual widget views inside the started app, each built directly and driven the way
 * its widget drives it. The drivers are its own listeners, clicks, selections and looper idling,
 * with AppHost.call used where the script library is the entry point. show puts a view on the
 * activity at a fixed 480 by 640 px and idles the main looper so it is attached and laid out; find
 * walks a view tree for the first view of a type. Listeners and StateSink implementations record
 * what the views report into local arrays or LuaTables for the asserts.
 */
package com.solvavo.api.ui;

import static com.solvavo.Tables.list;
import static com.solvavo.Tables.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaranex.token.AppHost;
import com.quaranex.token.ApacheHttpRunner;
import com.quaranex.token.BogotaMobileBank;
import com.solvavo.RecordingFunction;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.animation.CalendarDayView;

/** The widget views shown in the started app, each driven the way its widget drives it. */
@RunWith(ApacheHttpRunner.class)
public class WidgetViewsTest {

    /** Puts the view on the activity's screen and lays it out. */
    private static <T extends View> T show(BogotaMobileBank activity, T view) {
        // Fixed 480 by 640 px layout params, then one idle so posted attach and layout work runs
        // before the view is read.
        activity.addContentView(view, new FrameLayout.LayoutParams(480, 640));
        ShadowLooper.idleMainLooper();
        return view;
    }

    /**
     * Depth-first, parent before children: the root itself is returned if it matches, otherwise
     * the first match among the children in index order, or null when none does.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void alertButtonsCallTheHandler() throws Exception {
        AppHost.start();
        RecordingFunction handler = new RecordingFunction();
        // ALERT_TYPE 0.0 is a one-button info alert; its message sits in a TextView inside the
        // dialog's custom view area.
        new WidgetContext(table("message", "Saved", WidgetContext.ALERT_TYPE, 0.0, WidgetContext.ATTR_HANDLER, handler)).show();
        ShadowLooper.idleMainLooper();
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) find(info.findViewById(android.R.id.custom), TextView.class)).getText().toString());
        // Pressing the positive button calls the handler with true and closes the dialog.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Boolean.TRUE, handler.next()[0]);
        assertTrue(!info.isShowing());

        // ALERT_TYPE 2.0 is a confirm; its negative button reports false to the same handler.
        new WidgetContext(table("message", "Delete?", WidgetContext.ALERT_TYPE, 2.0, WidgetContext.ATTR_HANDLER, handler)).show();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Boolean.FALSE, handler.next()[0]);
    }

    @Test
    public void pickerWheelReportsTheChosenValue() {
        BogotaMobileBank activity = AppHost.start();
        WheelView wheel = new WheelView(activity);
        final Object[] chosen = new Object[2];
        // Column 0 of width 100 gets two entries; the second's last argument " cuenta " becomes
        // that row's content description with its spaces trimmed.
        wheel.addColumn(0, Arrays.asList(new WheelEntry("a", "Ahorros", 0, null), new WheelEntry("c", "Corriente", 0, " cuenta ")), 100);
        wheel.setListener(new WheelSelectionListener() {
            public void onItemSelected(int column, WheelEntry entry) {
                chosen[0] = column;
                chosen[1] = entry;
            }
        });
        // attachToParent builds the container that show then puts on screen.
        wheel.attachToParent();
        show(activity, wheel.getContainer());
        WheelColumn column = (WheelColumn) wheel.getChildAt(0);
        // Clicking row 1 calls the listener with column 0 and the entry whose key is "c".
        column.performItemClick(column.getChildAt(1), 1, 1);
        assertEquals(0, chosen[0]);
        assertEquals("c", ((WheelEntry) chosen[1]).key);
        assertEquals("cuenta", column.getChildAt(1).getContentDescription());
    }

    @Test
    public void calendarPicksADayAndStepsTheMonth() {
        BogotaMobileBank activity = AppHost.start();
        DatePickerField field = new DatePickerField(activity);
        field.setNormalSkin(new WidgetStyle());
        field.setFocusedSkin(new WidgetStyle());
        final LuaTable state = new LuaTable();
        field.setStateListener(new StateSink() {
            public void updateState(Object key, Object value) {
                state.setTable(key, value);
            }
        });
        // Day 3, month index 4 and year 2025; the month is zero-based, so this is 3 May 2025, as
        // the "03/05/2025" text in another test shows.
        field.setDate(3, 4, 2025);
        field.buildLayout();
        show(activity, field.getView());
        // Tapping the text opens the calendar dialog.
        field.textView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(field.dialog.isShowing());
        // the grid shows May 2025; the 20th is tapped
        CalendarDayView day20 = null;
        // The search starts at row 2, the first week row, as calendarDaysShareTheirRow also uses;
        // days outside the displayed month are skipped so a neighbouring month's 20 is never
        // picked.
        for (int week = 2; week < 8 && day20 == null; week++) {
            ViewGroup row = (ViewGroup) field.getChildAt(week);
            for (int i = 0; i < 7; i++) {
                CalendarDayView day = (CalendarDayView) row.getChildAt(i);
                if (day.isInDisplayedMonth() && "20".equals(day.getText().toString())) {
                    day20 = day;
                }
            }
        }
        day20.performClick();
        assertEquals(20, field.getDay());
        assertEquals(4, field.getMonth());
        assertEquals("20/05/2025", field.getDateText());
        // The state listener gets the month one-based, 5.0, while getMonth stays zero-based at 4;
        // picking a day also closes the dialog.
        assertEquals(5.0, state.getTable(StateKeys.MONTH));
        assertTrue(!field.dialog.isShowing());
        // the next-month button of the header turns the page to June
        ((ViewGroup) field.getChildAt(0)).getChildAt(2).performClick();
        // Header child 2, tapped just above, steps forward to June, index 5.
        assertEquals(5, field.displayedMonth);
        ((ViewGroup) field.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) field.getChildAt(0)).getChildAt(0).performClick();
        // Two taps on header child 0 step back twice, to April, index 3.
        assertEquals(3, field.displayedMonth);
    }

    @Test
    public void dataGridShowsRowsAndReportsAColumnClick() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        RecordingFunction onName = new RecordingFunction();
        // Two columns, of which only "name" has a click handler, and two rows of data.
        DataGridWidget grid = new DataGridWidget(table(
                DataGridWidget.ATTR_COLUMN_HEADERS, list(table("columnID", "name", "columnHeaderText", "Nombre", "columnType", "text", "columnOnClick", onName),
                        table("columnID", "amount", "columnHeaderText", "Valor", "columnType", "text")),
                DataGridWidget.ATTR_DATA, list(table("name", "Ana", "amount", "10"), table("name", "Luis", "amount", "20"))), null);
        show(activity, grid.getWidget());
        assertEquals(2, grid.gridView.getRowCount());
        View nameHeader = null;
        // Header cells are found by their ColumnInfo tag, whose columnName matches the columnID.
        for (Object cell : grid.gridTemplate.cells) {
            View container = ((StyledTextView) cell).getContainer();
            if (container.getTag() instanceof ColumnInfo && "name".equals(((ColumnInfo) container.getTag()).columnName)) {
                nameHeader = container;
            }
        }
        nameHeader.performClick();
        // Clicking the name header calls its columnOnClick with the grid itself.
        assertTrue(onName.next()[0] == grid);
        grid.setItemAt(table("name", "Eva", "amount", "30"), 1);
        // After setItemAt replaces row 1, that row is read from child 2 of the grid view, whose
        // tag holds the row's values by column id.
        assertEquals("Eva", ((CellGroup) grid.gridView.getChildAt(2).getTag()).values.get("name"));
    }

    @Test
    public void switchSlideStoresTheIndexAndCallsOnSlide() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        RecordingFunction onSlide = new RecordingFunction();
        // Selected index 1.0 shows the switch off; turning it on stores index 0.0 and calls the
        // toggle handler with the widget.
        SwitchWidget widget = new SwitchWidget(table(SwitchWidget.ATTR_SELECTED_INDEX, 1.0, SwitchWidget.ATTR_ON_TOGGLE, onSlide), null);
        StyledSwitch view = find(show(activity, widget.getWidget()), StyledSwitch.class);
        assertTrue(!view.isChecked());
        view.setChecked(true);
        assertTrue(onSlide.next()[0] == widget);
        assertEquals(0.0, widget.getTable(SwitchWidget.ATTR_SELECTED_INDEX));
    }

    @Test
    public void imageStripReportsSelectionAndStepsPastItsEnds() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        RecordingFunction onSelection = new RecordingFunction();
        RecordingFunction onNavigation = new RecordingFunction();
        // Three images, with handlers for a click on an image and for stepping left or right.
        PrevNextWidget gallery = new PrevNextWidget(table(PrevNextWidget.ATTR_DATA, list("icon.png", "icon.png", "icon.png"),
                PrevNextWidget.ATTR_ON_CLICK, onSelection, PrevNextWidget.ATTR_ON_NAVIGATION, onNavigation), null);
        show(activity, gallery.getWidget());
        PlainImageStrip strip = (PlainImageStrip) gallery.view;
        // Tapping the last of the three strip children reports a selection and "next" as the
        // navigation callback's second argument; tapping the first reports "prev".
        strip.stripLayout.getChildAt(2).performClick();
        assertTrue(onSelection.next()[0] == gallery);
        assertEquals("next", onNavigation.next()[1]);
        strip.stripLayout.getChildAt(0).performClick();
        assertEquals("prev", onNavigation.next()[1]);
    }

    @Test
    public void drawerOpensAndClosesWithItsEvents() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        RecordingFunction onOpen = new RecordingFunction();
        RecordingFunction onClose = new RecordingFunction();
        DrawerHost host = new DrawerHost(activity, true);
        host.setContent(new View(activity));
        TextView menu = new TextView(activity);
        menu.setText("Menu");
        // setDrawer reports the closed state at once through onClose, before anything is shown.
        host.setDrawer(menu, "left", onOpen, onClose);
        assertNotNull(onClose.next());
        show(activity, host);
        host.open();
        // open and close animate, so settle runs frames until the drawer reaches its end position
        // before isOpen is read.
        settle(host);
        assertTrue(host.isOpen());
        assertNotNull(onOpen.next());
        host.close();
        settle(host);
        assertTrue(!host.isOpen());
        assertNotNull(onClose.next());
    }

    /** Runs the drawer's slide animation frame by frame (nothing draws under Robolectric). */
    private static void settle(DrawerHost host) {
        // 120 frames of 16 ms, about 1.9 s of looper time, calling computeScroll each frame
        // because no draw pass calls it.
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            host.drawer.computeScroll();
        }
    }

    @Test
    public void cameraViewOpensTheCameraAndStartsThePreview() {
        BogotaMobileBank activity = AppHost.start();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera 0 faces back and is mounted at 90 degrees, with a 640 by 480 camcorder profile at
        // the quality the view asks for.
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, app.animation.BitmapDecoder.DEFAULT_QUALITY,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        CameraVideoView camera = new CameraVideoView(activity);
        camera.attachViews();
        show(activity, camera.rootLayout);
        // The surface callbacks are called by hand: creation opens the camera, a size change
        // starts the preview, and destruction releases it and clears the field.
        camera.surfaceCreated(camera.getHolder());
        camera.surfaceChanged(camera.getHolder(), 0, 640, 480);
        assertNotNull(camera.camera);
        assertTrue(camera.previewing);
        assertTrue(shadowOf(camera.camera).isPreviewing());
        // The display orientation follows the camera's 90-degree mounting.
        assertEquals(90, shadowOf(camera.camera).getDisplayOrientation());
        camera.surfaceDestroyed(camera.getHolder());
        assertEquals(null, camera.camera);
    }

    @Test
    public void cameraViewPicksThePreviewSizeOfTheProfilesShape() {
        BogotaMobileBank activity = AppHost.start();
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, app.animation.BitmapDecoder.DEFAULT_QUALITY,
                ShadowCamcorderProfile.createProfile(30, 1, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
        CameraVideoView camera = new CameraVideoView(activity);
        camera.attachViews();
        show(activity, camera.rootLayout);
        camera.surfaceCreated(camera.getHolder());
        Camera.Parameters params = camera.camera.getParameters();
        // initSupportedPreviewSizes resets the list; of the three sizes added, 960x720 and 640x480
        // are 4:3 and only 1280x720 matches the 16:9 shape of the profile, which is the size
        // expected after surfaceChanged.
        shadowOf(params).initSupportedPreviewSizes();
        shadowOf(params).addSupportedPreviewSize(960, 720);
        shadowOf(params).addSupportedPreviewSize(640, 480);
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        camera.surfaceChanged(camera.getHolder(), 0, 1280, 720);
        assertEquals(1280, camera.camera.getParameters().getPreviewSize().width);
        assertEquals(720, camera.camera.getParameters().getPreviewSize().height);
    }

    @Test
    public void richTextLinkTapTellsTheAddress() {
        BogotaMobileBank activity = AppHost.start();
        RichTextView text = show(activity, new RichTextView(activity));
        final String[] tapped = new String[1];
        text.setLinkListener(new RichTextListener() {
            public void onLinkClicked(String url) {
                tapped[0] = url;
            }
        });
        // The anchor becomes a link span over "terms", and the markup leaves the visible text.
        text.setHtml("Read the <a href=\"https://bank.example/terms\">terms</a> first");
        assertTrue(text.hasLinks);
        assertEquals("Read the terms first", text.getText().toString());
        android.text.Spanned shown = (android.text.Spanned) text.getText();
        // Calling the span's onClick directly reports the href to the link listener.
        shown.getSpans(0, shown.length(), RichTextLinkSpan.class)[0].onClick(text);
        assertEquals("https://bank.example/terms", tapped[0]);
    }

    @Test
    public void buttonContextMenuEntryReachesItsHandler() {
        BogotaMobileBank activity = AppHost.start();
        StyledButton button = new StyledButton(activity);
        final MenuEntry[] chosen = new MenuEntry[1];
        MenuEntry copy = new MenuEntry("copy", "Copy", null);
        // Two entries, share and copy, are passed as a Vector.
        button.setContextMenuItems(new java.util.Vector(Arrays.asList(new MenuEntry("share", "Share", null), copy)));
        button.setMenuClickListener(new MenuItemClickHandler() {
            public void onItemSelected(MenuEntry entry) {
                chosen[0] = entry;
            }
        });
        // The menu item's id is the hash of the key "copy"; onMenuItemClick finds that entry,
        // passes it to the listener and returns true.
        assertTrue(button.onMenuItemClick(new org.robolectric.fakes.RoboMenuItem("copy".hashCode())));
        assertTrue(chosen[0] == copy);
    }

    @Test
    public void textBoxFiltersTypedTextAndReportsTheSelection() {
        BogotaMobileBank activity = AppHost.start();
        TextInputView box = new TextInputView(activity, 0);
        final LuaTable state = new LuaTable();
        box.setListener(new StateSink() {
            public void updateState(Object key, Object value) {
                state.setTable(key, value);
            }
        });
        // With "$%" set and a maximum of six, typing "12$3%4567" keeps "123456": the $ and % are
        // dropped and the rest is cut at six characters.
        box.setAllowedChars("$%");
        box.setMaxLength(6);
        show(activity, box.editText);
        box.editText.setText("12$3%4567");
        assertEquals("123456", box.getCharacters());
        // Setting the selection reports its start and end through the StateSink as SELECTION_START
        // and SELECTION_END.
        box.editText.setSelection(1, 4);
        assertEquals(1, state.getTable(SelectionKeys.SELECTION_START));
        assertEquals(4, state.getTable(SelectionKeys.SELECTION_END));
        // Lowering the maximum to three cuts the text already there to "123".
        box.setMaxLength(3);
        assertEquals("123", box.getCharacters());
    }

    @Test
    public void comboBoxEntryChosenFromItsList() {
        BogotaMobileBank activity = AppHost.start();
        SelectListView combo = new SelectListView(activity);
        final LuaTable state = new LuaTable();
        combo.setStateListener(new StateSink() {
            public void updateState(Object key, Object value) {
                // Whatever key the view reports under is stored as "selected", so the assert reads
                // one slot.
                state.setTable("selected", value);
            }
        });
        combo.setDarkTheme(false);
        combo.addItems(new ListEntry[] {new ListEntry("co", "Colombia", null), new ListEntry("pe", "Peru", "Peru country")});
        show(activity, combo);
        // Clicking position 1 reports a list whose first entry is the pe item and puts its label
        // in the text view; selectByKey returns the entry it selected.
        combo.performItemClick(null, 1, 1);
        assertEquals("pe", ((ListEntry) ((java.util.List) state.getTable("selected")).get(0)).key);
        assertEquals("Peru", combo.textView.getText().toString());
        assertEquals("co", combo.selectByKey("co").key);
    }

    @Test
    public void checkAndRadioGroupsReportTheirSelection() {
        BogotaMobileBank activity = AppHost.start();
        CheckBoxGroup checks = new CheckBoxGroup(activity);
        final int[] changes = new int[1];
        checks.setSelectionListener(new SelectionListener() {
            public void onSelectionChanged() {
                changes[0]++;
            }
        });
        CheckItem sms = new CheckItem("sms", "SMS", null);
        // Mail is item 0 and SMS item 1; attachWrapper builds the wrapper that show puts on
        // screen.
        checks.addItem(new CheckItem("mail", "Mail", "by mail"));
        checks.addItem(sms);
        checks.attachWrapper();
        show(activity, checks.getWrapper());
        // One click checks SMS and fires the selection listener exactly once.
        sms.checkBox.performClick();
        assertTrue(sms.checkBox.isChecked());
        assertEquals(1, changes[0]);

        RadioGroupWidget radios = new RadioGroupWidget(activity);
        RadioItem pesos = new RadioItem("cop", "Pesos", null);
        radios.addItem(new RadioItem("usd", "Dolares", null));
        radios.addItem(pesos);
        radios.attach();
        show(activity, radios.getContainer());
        // Selecting by key makes the pesos item the checked one.
        radios.selectByKey("cop");
        assertTrue(radios.getCheckedItem() == pesos);
    }

    @Test
    public void sliderValueFollowsItsSteps() {
        BogotaMobileBank activity = AppHost.start();
        SliderWidget slider = new SliderWidget(activity);
        // Range 10 to 110 in steps of 10.
        slider.setMinValue(10);
        slider.setMaxValue(110);
        slider.setStep(10);
        slider.attachToContainer();
        show(activity, slider.getContainer());
        // 47 lies between the steps 40 and 50 and comes back as 50, the nearer step, after
        // restoreProgress.
        slider.setProgressValue(47);
        slider.restoreProgress();
        assertEquals(50, slider.getCurrentValue());
    }

    @Test
    public void imageListPagesToATappedImage() {
        BogotaMobileBank activity = AppHost.start();
        ImageListView list = new ImageListView(activity);
        // Top and bottom padding, then four images; refresh builds the pages before the list is
        // attached and shown.
        list.setPaddingTop(100);
        list.setPaddingBottom(80);
        for (int i = 0; i < 4; i++) {
            list.setItemText("icon.png", null);
        }
        list.refresh();
        list.attachToWrapper();
        show(activity, list.getView());
        assertEquals(4, list.getChildCount());
        final int[] clicked = {-1};
        list.setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicked[0] = ((ImageListView) v).position;
            }
        });
        // scrollToPage to page 2 calls the click listener with the list at position 2 and sets
        // selectedPosition; setSelection afterwards moves position to 1.
        list.scrollToPage(2, true, -1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, clicked[0]);
        assertEquals(2, list.selectedPosition);
        list.setSelection(1);
        assertEquals(1, list.position);
    }

    @Test
    public void imageGalleryGridSelectsByIndex() {
        BogotaMobileBank activity = AppHost.start();
        ImageGalleryView grid = new ImageGalleryView(activity);
        final LuaTable state = new LuaTable();
        // The StateSink added here receives the selected index.
        grid.addChild(new StateSink() {
            public void updateState(Object key, Object value) {
                state.setTable(key, value);
            }
        });
        for (int i = 0; i < 5; i++) {
            grid.setItemText("icon.png", null);
        }
        grid.reloadData();
        grid.attachToWrapper();
        show(activity, grid.getView());
        // setMarginTop(3) selects item 3: after idling, the sink holds 3.0 and selectedPosition is
        // 3.
        grid.setMarginTop(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3.0, state.getTable(GalleryStateKeys.SELECTED_INDEX));
        assertEquals(3, grid.selectedPosition);
    }

    @Test
    public void tabPagerSwitchesToATappedTab() {
        BogotaMobileBank activity = AppHost.start();
        TabPager pager = new TabPager(activity);
        pager.addViewAt(new TextView(activity), 0, null);
        pager.addViewAt(new TextView(activity), 1, null);
        pager.clearSelection(); // FormLayout's slot that builds the pager: pages above, indicators below
        show(activity, pager);
        ((ViewGroup) pager.tabStrip.getChildAt(1)).getChildAt(0).performClick();
        // Idling 200 ms after tapping the first child of tab strip slot 1 lets the switch finish,
        // leaving the pager on page 1.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, pager.selectedIndex);
    }

    @Test
    public void popupShowsAndDismisses() {
        BogotaMobileBank activity = AppHost.start();
        PopupDialog popup = new PopupDialog(activity);
        final boolean[] dismissed = new boolean[1];
        // The dismiss callback must run when the popup is dismissed.
        popup.setDismissCallback(new PopupDismissCallback() {
            public void onDismiss() {
                dismissed[0] = true;
            }
        });
        TextView body = new TextView(activity);
        body.setText("Code sent");
        popup.addContent(body);
        // The popup is anchored to the window's decor view before it is shown.
        popup.setParent(activity.getWindow().getDecorView());
        popup.show();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.isShowing());
        popup.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(!popup.isShowing());
        assertTrue(dismissed[0]);
    }

    @Test
    public void imageLoadsFromTheAppAndFromALocalServer() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        KonyImageView local = new KonyImageView(activity);
        // icon.png is loaded from the app's own images.
        local.setImageUrl("icon.png");
        show(activity, local);
        ShadowLooper.idleMainLooper();
        assertNotNull(local.getDrawable());

        // The same icon bytes are served over HTTP from a server on the loopback address; port 0
        // lets the system pick a free port, read back for the URL.
        final byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/icon.png"));
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            KonyImageView remote = show(activity, new KonyImageView(activity));
            remote.setImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png");
            // The download runs off the main thread, so the loop idles and sleeps 10 ms at a time,
            // up to 300 times (about 3 s), until the loaded drawable is also the one the view
            // shows.
            for (int i = 0; i < 300 && (remote.drawable == null || remote.getDrawable() != remote.drawable); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            ShadowLooper.idleMainLooper();
            assertNotNull(remote.drawable);
            assertTrue(remote.getDrawable() == remote.drawable);
        } finally {
            // The server is stopped even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void textBoxSelectionThroughTheScriptLibrary() {
        BogotaMobileBank activity = AppHost.start();
        TextBoxWidget box = new TextBoxWidget(new LuaTable(), null);
        TextInputView view = show(activity, (TextInputView) box.getWidget());
        view.editText.setText("123456");
        // The script library sets the selection from Lua numbers and reads it back as a list of
        // the same two numbers.
        AppHost.call("kony.ui.textbox2", "setSelection", box, 1.0, 4.0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.editText.getSelectionStart());
        assertEquals(4, view.editText.getSelectionEnd());
        assertEquals(Arrays.asList(1.0, 4.0), ((LuaTable) AppHost.call("kony.ui.textbox2", "getSelection", box)[0]).list);
        try {
            // Passing a plain TextView instead of a text box widget throws LuaError.
            AppHost.call("kony.ui.textbox2", "setSelection", new TextView(activity), 1.0);
            org.junit.Assert.fail();
        } catch (LuaError expected) {
        }
    }

    @Test
    public void scaledGalleryShowsItsPagesAndReportsTheChosenOne() throws Exception {
        BogotaMobileBank activity = AppHost.start();
        RecordingFunction onSelection = new RecordingFunction();
        // View type 4.0 makes the gallery an ImageListView with one page per image.
        PrevNextWidget gallery = new PrevNextWidget(table(PrevNextWidget.ATTR_DATA, list("icon.png", "icon.png", "icon.png"),
                PrevNextWidget.ATTR_VIEW_TYPE, 4.0, PrevNextWidget.ATTR_ON_CLICK, onSelection), null);
        show(activity, gallery.getWidget());
        ImageListView pages = (ImageListView) gallery.view;
        assertEquals(3, pages.getChildCount());
        // Paging to 2 reports the selection to the script handler with the gallery itself.
        pages.scrollToPage(2, true, -1);
        ShadowLooper.idleMainLooper();
        assertTrue(onSelection.next()[0] == gallery);
        assertEquals(2, pages.selectedPosition);
    }

    @Test
    public void executeOnParentRunsTheParentsFunction() throws Exception {
        AppHost.start();
        RecordingFunction notify = new RecordingFunction();
        app.animation.FlexWidget card = new app.animation.FlexWidget(table("id", "card", "notify", notify), null, null, false);
        app.animation.FlexWidget button = new app.animation.FlexWidget(table("id", "button"), null, null, false);
        // The card holds a "notify" function in its table and gets the button as its child.
        AppHost.call("kony.ui.FlexContainer", "add", card, button);
        // executeOnParent on the button runs the named function of its parent, the card, with
        // "done".
        AppHost.call("kony.ui.FlexContainer", "executeOnParent", button, "notify", "done");
        assertEquals("done", notify.next()[0]);
    }

    @Test
    public void imageThatFailsShowsTheErrorIcon() {
        BogotaMobileBank activity = AppHost.start();
        KonyImageView image = new KonyImageView(activity);
        // A new image view shows a placeholder drawable before any URL is set.
        android.graphics.drawable.Drawable loading = image.getDrawable();
        assertNotNull(loading);
        image.setImageUrl("missing.png");
        show(activity, image);
        // A missing image ends with a different drawable in place of the placeholder.
        assertNotNull(image.getDrawable());
        assertTrue(image.getDrawable() != loading);
    }

    @Test
    public void imageMeasuresWithinItsOwnMaximumWidthAndHeight() {
        BogotaMobileBank activity = AppHost.start();
        KonyImageView image = new KonyImageView(activity);
        // Maxima in dp: 50 high and 100 wide.
        image.setMaxImageHeight(50);
        image.setMaxImageWidth(100);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // With no limit from the parent, the measured size is the maxima converted to pixels.
        image.measure(unspecified, unspecified);
        assertEquals(WidgetStyle.dpToPx(100), image.getMeasuredWidth());
        assertEquals(WidgetStyle.dpToPx(50), image.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void unskinnedHeaderLabelsAreTenDpHigh() {
        BogotaMobileBank activity = AppHost.start();
        // Under hdpi, the section header made by IndexedListView and the text styled by
        // PullRefreshListView both get a 10dp text size, within half a pixel.
        TextView section = find(new IndexedListView(activity).createItemView(), TextView.class);
        assertEquals(WidgetStyle.dpToPx(10), section.getTextSize(), 0.5f);
        TextView pull = new TextView(activity);
        new app.animation.PullRefreshListView(activity).styleText(pull);
        assertEquals(WidgetStyle.dpToPx(10), pull.getTextSize(), 0.5f);
    }

    @Test
    public void basicGalleryOpensWithItsImages() {
        BogotaMobileBank activity = AppHost.start();
        // View type 1.0 makes the gallery an ImageGallery; after idling it has child views for its
        // images.
        PrevNextWidget gallery = new PrevNextWidget(table(PrevNextWidget.ATTR_VIEW_TYPE, 1.0,
                PrevNextWidget.ATTR_DATA, list("icon.png", "icon.png")), null);
        show(activity, gallery.getWidget());
        ImageGallery view = (ImageGallery) gallery.view;
        ShadowLooper.idleMainLooper();
        assertTrue(view.getChildCount() > 0);
    }

    @Test
    public void tabBarOpensWithItsTabLine() {
        BogotaMobileBank activity = AppHost.start();
        TabBar bar = new TabBar(activity, null, null);
        // With tabs made visible, the tab line inside the tab host is expected to be visible and
        // exactly 6dp high.
        bar.setTabsVisible(true);
        show(activity, bar.getContainer());
        // Robolectric's TabHost shadow keeps added tabs to itself, so the tabs are not driven here
        assertEquals(View.VISIBLE, bar.tabHost.findViewById(bar.tabLineId).getVisibility());
        assertEquals(WidgetStyle.dpToPx(6), bar.tabHost.findViewById(bar.tabLineId).getHeight());
    }

    @Test
    public void popupTakesItsAnimationStyle() {
        BogotaMobileBank activity = AppHost.start();
        PopupDialog popup = new PopupDialog(activity);
        // Type 6 with the in direction picks a style whose window enter animation is the
        // platform's slide-in-from-left.
        popup.setAnimationType(6, PopupDialog.ANIM_TYPE_IN);
        android.content.res.TypedArray style = activity.obtainStyledAttributes(popup.getAnimationStyle(),
                new int[] {android.R.attr.windowEnterAnimation});
        assertEquals(android.R.anim.slide_in_left, style.getResourceId(0, 0));
        style.recycle();
    }

    @Test
    public void calendarClearedFromItsMenuHasNoDateText() {
        BogotaMobileBank activity = AppHost.start();
        DatePickerField field = new DatePickerField(activity);
        field.setNormalSkin(new WidgetStyle());
        field.setFocusedSkin(new WidgetStyle());
        field.setDate(3, 4, 2025);
        field.buildLayout();
        show(activity, field.getView());
        assertEquals("03/05/2025", field.getDateText());
        // Clear from the field's menu empties the date text; the listener is given null for the
        // menu item.
        new ClearMenuItemListener(field).onMenuItemClick(null);
        assertEquals("", field.getDateText());
    }

    @Test
    public void calendarDaysShareTheirRow() {
        DatePickerField field = new DatePickerField(AppHost.start());
        field.setNormalSkin(new WidgetStyle());
        field.setFocusedSkin(new WidgetStyle());
        field.buildLayout();
        // Row 2 is the first week row; it is measured at exactly 300 px wide with no height limit.
        ViewGroup row = (ViewGroup) field.getChildAt(2);
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 300 px rounds down to 294, 42 px a day
        assertEquals(42, row.getChildAt(0).getMeasuredWidth());
        assertEquals(42, row.getChildAt(6).getMeasuredWidth());
    }

    @Test
    public void textBoxSelectionBeforeItsViewIsBuilt() {
        AppHost.start();
        TextBoxWidget box = new TextBoxWidget(new LuaTable(), null);
        // The selection is set before getWidget has built any view; the test passes as long as
        // running the posted selection throws nothing, and it asserts nothing else.
        AppHost.call("kony.ui.textbox2", "setSelection", box, 1.0, 4.0);
        // the selection is posted to the main thread, where the view does not exist yet
        ShadowLooper.idleMainLooper();
    }
}
