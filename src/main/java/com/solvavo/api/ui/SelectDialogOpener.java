/*
 * Click handler that shows a select list inside a dialog, and does nothing while the host's
 * adapter is empty. It builds the dialog once, or again after the host flags a refresh. Each time
 * it shows the dialog, it moves the host view into it and styles the title bar with an icon,
 * title, gravity and background. Dismissal goes through DialogDismissListener, which lays out the
 * host container again.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;

final class SelectDialogOpener implements View.OnClickListener {
	final SelectListView host;
	private SelectDialogOpener(SelectListView host) {
		this.host = host;
	}
   @Override
   public final void onClick(View view) {
	  if(!this.host.adapter.isEmpty()) {
         int featureId;
         // Display mode 2 selects window feature 4, the right-hand icon, and any other mode
         // selects 3, the left-hand icon. The same id is used later for the feature drawable.
         if(this.host.displayMode == 2) {
            featureId = 4;
         } else {
            featureId = 3;
         }

         // A pending refresh discards the cached dialog so that it is rebuilt below.
         if(this.host.needsRefresh) {
            this.host.dialog = null;
            this.host.needsRefresh = false;
         }
         
         if(this.host.dialog == null) {
            this.host.dialog = new Dialog(this.host.context);
            // Android needs requestFeature before any content is set, so it runs straight after
            // the dialog is created.
            this.host.dialog.getWindow().requestFeature(featureId);
            // 16908310 is android.R.id.title
            LinearLayout titleBar = (LinearLayout)this.host.dialog.findViewById(16908310).getParent();
            // Keeps the title bar's original background for reuse when no custom color applies.
            this.host.selectorDrawable = titleBar.getBackground();
            this.host.dialog.setOnDismissListener(new DialogDismissListener(this));
		}
         
         if(!this.host.dialog.isShowing()) {
            // A view can have only one parent, so the host is detached before it becomes the
            // dialog content.
            if(this.host.getParent() != null) {
               ((ViewGroup)this.host.getParent()).removeView(this.host);
            }

            this.host.dialog.setContentView(this.host, this.host.fullHeightParams);
            Drawable icon = WidgetStyle.loadDrawable(this.host.popupIconName);
            if(icon != null) {
               this.host.dialog.getWindow().setFeatureDrawable(featureId, icon);
            } else {
               // Falls back to the normal icon when the popup icon cannot be loaded.
               this.host.dialog.getWindow().setFeatureDrawable(featureId, WidgetStyle.loadDrawable(this.host.normalIconName));
            }

            this.host.dialog.setCancelable(true);
            this.host.dialog.setTitle(this.host.placeholder);
            View titleView = this.host.dialog.findViewById(16908310);
            if(titleView != null) {
               LinearLayout titleParent = (LinearLayout)titleView.getParent();
               titleParent.setGravity(this.host.textGravityMode);
               Integer color;
               if(this.host.userData != null) {
                  color = ColorUtils.toColor(this.host.userData);
               } else {
                  color = null;
               }

               // Without userData, or if no color is derived from it, the saved title-bar
               // background is restored.
               if(color != null) {
                  titleParent.setBackgroundColor(color.intValue());
               } else {
                  titleParent.setBackgroundDrawable(this.host.selectorDrawable);
               }
            }

            this.host.dialog.setOnKeyListener(this.host.keyListener);
            this.host.dialog.setOwnerActivity(KonyMain.getActContext());
            KonyMain.getActContext().prepareForDialog();
            this.host.dialog.show();
         }
      }
   }

   /**
    * Package-level constructor that delegates to the private one and ignores the byte argument.
    */
   SelectDialogOpener(SelectListView host, byte unused) {
      this(host);
   }
}
