/*
 * Sync context that hands the listener the upgrade scripts as strings.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.List;

public interface SyncUpgradeScriptsContext extends SyncContext {

    List<String> getUpdateScripts();
}
