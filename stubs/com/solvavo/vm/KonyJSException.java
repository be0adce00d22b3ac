/*
 * Stand-in for the script engine's exception type: the engine reports a script error with its
 * message, file, source line, line number and stack. No script runs here, so only code that
 * passes such an error on creates it.
 */
package com.solvavo.vm;

public class KonyJSException
  extends Exception
{
  public String message;
  public String fileName;
  public String sourceLine;
  public int lineNumber;
  public String stackTrack;

  public KonyJSException(String message, String fileName, String sourceLine, int lineNumber, String stackTrack)
  {
    super(message);
    this.message = message;
    this.fileName = fileName;
    this.sourceLine = sourceLine;
    this.lineNumber = lineNumber;
    this.stackTrack = stackTrack;
  }
}
