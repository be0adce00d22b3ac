/*
 * Main activity that stores itself in a static field in onCreate, before the superclass runs. From
 * then on getActivityContext returns it; before that it returns null.
 */
package com.quaranex.token;

import android.os.Bundle;

import com.solvavo.android.KonyMain;

public class BogotaMobileBank extends KonyMain
{
	private static BogotaMobileBank context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;
		super.onCreate(savedInstanceState);
	}

	public static BogotaMobileBank getActivityContext()
	{
		return context;
	}

	public int getAppSourceLocation() {
		return 2;
	}

}
