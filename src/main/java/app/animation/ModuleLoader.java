/*
 * Loads a named script module after its dependencies and reports the outcome through
 * ModuleCallbacks. load first asks ModuleRegistry to load every dependency. It then passes the
 * package name, the script list and this loader to KonyJavaScriptVM.b. The override a treats a
 * status of 0, plus an optional load callback that succeeds, as success. It notifies the stored
 * callbacks and records the outcome in loaded, which load returns.
 */
package app.animation;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.b;
import com.solvavo.vmintf.l;

final class ModuleLoader implements l {

	/**
	 * One instance, fetched once when the class is initialised, is shared by every loader.
	 */
	private static b vm;
	private String[] dependencies;
	private String name;
	private String[] scripts;
	private String[] extraScripts;
	private boolean loaded;
	private ModuleCallbacks callbacks;
	private boolean required;
	private String loadCallbackName;
	
	static
	{
		vm = KonyMain.getJSEngine();
	}
	
	public ModuleLoader(final String name, boolean required, String loadCallbackName)
	{	
		this.name = name;
		this.required = required;
		this.loadCallbackName = loadCallbackName;
	}
	
	/**
	 * A status n of 0 counts as loaded. When loadCallbackName is set, the function vm.di returns
	 * for it must exist and run without throwing; otherwise the load is reported as failed.
	 */
	@Override
	public final void a(final String s, final int n, final KonyJSException ex) {
		final ModuleCallbacks callbacks = this.callbacks;
		boolean loaded = n == 0;
		
		if (loaded && loadCallbackName != null)
		{
			final Function function = vm.di(loadCallbackName);
			if (function != null)
			{
				try
				{
					function.execute(null);
				}
				catch (Exception e)
				{
					loaded = false;
				}
			}
			else
			{
				loaded = false;
			}
		}

		if (loaded)
		{
			if (callbacks != null) 
			{
				callbacks.onSuccess(name);
			}
		}
		else
		{
			if (callbacks != null) 
			{
				callbacks.onError(name, 1251, "Unable to load module");
			}
		}
		
		// The local result is written to the field last, after the callbacks have been notified.
		this.loaded = loaded;
	}

	/**
	 * Adds .js to any name lacking it and changes the caller's array in place, so {main, util.js}
	 * becomes {main.js, util.js}; a null array throws.
	 */
	public final void setScripts(String[] scripts) {
		for (int i = 0, len = scripts.length; i < len; i++)
		{
			String name = scripts[i];
			if (!name.endsWith(".js"))
			{
				scripts[i] = name + ".js"; 
			}
		}
		this.scripts = scripts;
	}

	public synchronized final boolean load(final ModuleCallbacks callbacks) {
		boolean result = true;
		
        String[] scriptList = null;
               
        int dependencyLen = dependencies != null ? dependencies.length : 0;
        for (int i = 0; i < dependencyLen; i++)
        {
        	// Every dependency is tried, and a failure of any of them is kept.
        	result &= ModuleRegistry.tryLoad(dependencies[i]);
        }
        
        String zipName = name + ".kfm";
        if (result)
        {           
            // Callbacks are stored only once every dependency has loaded, so a later call to a
            // notifies this load's caller.
            this.callbacks = callbacks;
            
            /* app type 3 loads the extra scripts followed by the module scripts from src.zip */
            if (KonyMain.getAppType() == 3) {
            	int len2 = scripts != null ? scripts.length : 0;
	            // Extra scripts come first, then module scripts: two extra and three module
	            // scripts give five entries, with the module scripts starting at index 2.
	            scriptList = new String[len2 + (extraScripts != null ? extraScripts.length : 0)];
	            if (extraScripts != null) {
	                System.arraycopy(extraScripts, 0, scriptList, 0, extraScripts.length);
	            }
	
	            if (scripts != null) {
	                System.arraycopy(scripts, 0, scriptList, extraScripts != null && true ?
	                		extraScripts.length:0, scripts.length);
	            }
	            
	            zipName = "src.zip";
            }
               
            // For other app types scriptList stays null, and only the .kfm package name is passed.
            KonyJavaScriptVM.b(zipName, scriptList, this);
            // Returns whatever the loaded field holds after the call; only a sets it.
            result = loaded;
        }
        else
        {
			if (callbacks != null) 
			{
				callbacks.onError(name, 1251, "Unable to load module");
			}
        }
        
        return result;
	}

	/**
	 * Applies the same in-place .js normalisation as setScripts.
	 */
	public final void setExtraScripts(String[] moduleMainScripts) {
		int len = moduleMainScripts.length;
		for (int i = 0; i < len; i++)
		{
			String name = moduleMainScripts[i];
			if (!name.endsWith(".js"))
			{
				moduleMainScripts[i] = name + ".js";
			}
		}
		extraScripts = moduleMainScripts;
	}
	
	public final boolean isRequired() {
		return required;
	}

	public final void setDependencies(String[] dependencies) {
		this.dependencies = dependencies;
	}

	public final String getName() {
		return name;
	}

}
