/*
 * Runnable that hands a Lua table to the controller's change listener, reached through the event
 * helper, and does nothing if no listener is set.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ListenerNotifier implements Runnable {
   private MapEventHelper source;
   private LuaTable data;

   ListenerNotifier(MapEventHelper source, LuaTable data) {
      this.source = source;
      this.data = data;
   }

   @Override
   public final void run() {
      // The listener is looked up when the task runs, not when it is built, so one set in between
      // is still called.
      if(this.source.controller.changeListener != null) {
    	  this.source.controller.changeListener.onTableChanged(this.data);
      }

   }
}
