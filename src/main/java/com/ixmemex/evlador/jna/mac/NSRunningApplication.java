/*
 * Rococoa binding for running application objects, in which each method name is sent as the
 * Objective-C message of the same name. RunningApplications gets instances by casting elements of
 * the workspace's running-applications array.
 */
package com.ixmemex.evlador.jna.mac;

import org.rococoa.ObjCClass;
import org.rococoa.ObjCObject;
import org.rococoa.Rococoa;
import org.rococoa.cocoa.foundation.NSDate;
import org.rococoa.cocoa.foundation.NSImage;
import org.rococoa.cocoa.foundation.NSURL;

public interface NSRunningApplication extends ObjCObject {

    _Class CLASS = Rococoa.createClass("NSRunningApplication", _Class.class);

    interface _Class extends ObjCClass {
    }

    int processIdentifier();
    String localizedName();
    NSImage icon();
    String bundleIdentifier();
    NSURL bundleURL();
    int executableArchitecture();
    NSURL executableURL();
    NSDate launchDate();
    boolean isFinishedLaunching();
    boolean ownsMenuBar();
    boolean isHidden();
    boolean isActive();



}
