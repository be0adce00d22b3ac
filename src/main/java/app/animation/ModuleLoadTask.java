/*
 * Runnable that ModuleRegistry.runAsync posts to the app handler, so the module request is
 * resolved only when that handler runs it, holding both script callbacks until then.
 */
package app.animation;

import com.solvavo.vm.Function;

final class ModuleLoadTask implements Runnable {

    private Function onSuccess;
    private Function onFailure;
    private String moduleName;

    ModuleLoadTask(String moduleName, Function onSuccess,
            Function onFailure) {
        this.moduleName = moduleName;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public final void run() {
        // A module already marked as loading on this thread counts as success at once, while a
        // name with no registered loader reports error 1250 to onFailure.
        if (ModuleRegistry.isLoading(moduleName)) {
            ModuleRegistry.sendResult(moduleName, onSuccess);
        } else {
            ModuleLoader loader = (ModuleLoader) ModuleRegistry.modules.get(moduleName);
            if (loader != null) {
                ModuleCallbacks callbacks = new ModuleCallbacks(onSuccess, onFailure);
                ModuleRegistry.loadModule(loader, callbacks);
            } else {
                ModuleRegistry.sendError(moduleName, onFailure, 1250, "Invalid module name specified");
            }
        }
    }
}
