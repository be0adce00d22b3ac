/*
 * Stand-in for the script engine's debugger agent, made for a script context and stopped before the
 * context is disposed. No debugger can attach here.
 */
package com.solvavo.js.debug;

public class JSDebugAgent
{
  private long context;
  private boolean running;

  public JSDebugAgent(long context)
  {
    this.context = context;
    this.running = true;
  }

  public void stop()
  {
    this.running = false;
  }
}
