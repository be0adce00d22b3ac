/*
 * Holds the state of one map marker: its id, anchor point, label, description, drag and enable
 * flags, the live Marker and views once they are set, and the raw source and anchor values that
 * script code supplies. setSource and setAnchor take either a Lua table or any other value. A
 * table gets default keys added, and any other value is stored as text, with blank text becoming
 * null. A nil or null value leaves the earlier setting unchanged.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class MarkerInfo {
	public boolean dirty;
	public LuaTable sourceTable = null;
	public String sourceText = null;
	public LuaTable anchorTable = null;
	public String anchorText = null;
	private Marker marker;
	private View infoView;
	private String title = null;
	private boolean visible;
	private boolean selected = false;
	public String markerId;
	public float anchorX;
	public float anchorY;
	public String label;
	public String description;
	public boolean draggable;
	public boolean enabled;
	public View view;
	private LuaTable userData;
	public Hashtable properties;

	/**
	 * Only for a table that has a "source" key, this adds sourceType 0 and anchor
	 * MapController.DEFAULT_ANCHOR where they are missing and keeps existing values. For any other
	 * table, or for null, it sets sourceTable to null.
	 */
	private void applySourceDefaults(LuaTable table) {
		if(table != null && table.map.containsKey("source")) {
			if(!table.map.containsKey("sourceType")) {
				table.setTable("sourceType", 0.0D);
			}

			if(!table.map.containsKey("anchor")) {
				table.setTable("anchor", (double)MapController.DEFAULT_ANCHOR);
			}
		} else {
			this.sourceTable = null;
		}

	}
	/**
	 * enabled starts true, view null and dirty false. marker, title, visibility and user data keep
	 * their field defaults until set.
	 */
	public MarkerInfo(MapController controller, String markerId, float anchorX, float anchorY, String label, String description, boolean draggable, Hashtable properties) {
		this.markerId = markerId;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.label = label;
		this.description = description;
		this.draggable = draggable;
		this.enabled = true;
		this.view = null;
		this.properties = properties;
		this.dirty = false;
	}

	public final Marker getMarker() {
		return this.marker;
	}

	public final void setMarker(Marker marker) {
		this.marker = marker;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final LuaTable getUserData() {
		return this.userData;
	}

	public final void setUserData(LuaTable userData) {
		this.userData = userData;
	}

	public final View getInfoView() {
		return this.infoView;
	}

	public final void setInfoView(View infoView) {
		this.infoView = infoView;
	}

	public final void setSource(Object value) {
		// Nil or null leaves both the table field and the text field as they were.
		if(value != LuaNil.nil && value != null) {
			if(value instanceof LuaTable) {
				this.sourceTable = (LuaTable)value;
				this.applySourceDefaults(this.sourceTable);
				// Only one of sourceTable and sourceText is non-null after a non-nil value.
				this.sourceText = null;
			} else {
				this.sourceTable = null;
				this.sourceText = value.toString();
				// Blank text such as "  " leaves both source fields null. Non-blank text is kept
				// untrimmed.
				if(this.sourceText.trim().equals("")) {
					this.sourceText = null;
				}
			}
		}

	}

	public final void setAnchor(Object value) {
		if(value != LuaNil.nil && value != null) {
			if(value instanceof LuaTable) {
				this.anchorTable = (LuaTable)value;
				// The anchor table gets the source defaults only if it itself has a "source" key.
				this.applySourceDefaults(this.anchorTable);
				this.anchorText = null;
			} else {
				this.anchorTable = null;
				this.anchorText = value.toString();
				if(this.anchorText.trim().equals("")) {
					this.anchorText = null;
				}
			}
		}

	}
}
