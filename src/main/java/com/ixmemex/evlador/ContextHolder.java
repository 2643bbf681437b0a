/*
 * Keeps one main window in a static volatile field, so a window set by one thread is visible to
 * readers on any other thread.
 */
package com.ixmemex.evlador;

/**
 * Holds the application's main window.
 */
public final class ContextHolder
{
	private static volatile MainWindow context;

	private ContextHolder()
	{
	}

	public static MainWindow getContext()
	{
		return context;
	}

	static void setContext(final MainWindow mainWindow)
	{
		context = mainWindow;
	}
}
