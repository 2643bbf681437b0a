/*
 * Public mutable fields describing one window: its number, title, owner name and owner PID, x and
 * y position, width and height, all of which toString prints.
 */
package com.ixmemex.evlador.windowgetter;

public class WindowInfo {

  public int windowNumber;
  public String title;
  public String ownerName;
  public int ownerPID;
  public int x;
  public int y;
  public int width;
  public int height;

  @Override
  public String toString() {
    return "WindowInfo{" +
           "height=" + height +
           ", windowNumber=" + windowNumber +
           ", title='" + title + '\'' +
           ", ownerName='" + ownerName + '\'' +
           ", ownerPID=" + ownerPID +
           ", x=" + x +
           ", y=" + y +
           ", width=" + width +
           '}';
  }

}
