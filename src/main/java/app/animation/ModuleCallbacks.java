/*
 * Pairs a module's success and error script functions and forwards each outcome, with the module
 * name, to the static ModuleRegistry methods, so this object holds only the two handlers.
 */
package app.animation;

import com.solvavo.vm.Function;

public class ModuleCallbacks
{
	private Function successHandler;
	private Function errorHandler;

	public ModuleCallbacks(Function successHandler, Function errorHandler)
	{
		this.successHandler = successHandler;
		this.errorHandler = errorHandler;		
	}
	
	public void onSuccess(String name)
	{
		ModuleRegistry.sendResult(name, successHandler);
	}
	
	public void onError(String name, int errorCode, String errorMsg)
	{
		ModuleRegistry.sendError(name, errorHandler, 1251, errorMsg);
	}	
}
