/*
 * Maps Quartz window-capture and bitmap calls through JNA, with the option bits and structures
 * they take. Windows are listed with CGWindowListCopyWindowInfo and read through CFArrayGetCount
 * and CFArrayGetValueAtIndex. An image is taken with CGWindowListCreateImage, measured, and drawn
 * into a bitmap context made from a colour space. Objects from Create and Copy calls follow the
 * Core Foundation rule that the caller owns them and must pass them to the matching Release call.
 */
package com.ixmemex.evlador.jna.mac;

import com.google.common.collect.ImmutableList;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;

import org.rococoa.ID;
import org.rococoa.cocoa.foundation.NSString;

public interface QuartzLibrary extends Library {

    public static final QuartzLibrary INSTANCE = (QuartzLibrary) Native.loadLibrary("Quartz", QuartzLibrary.class);

    /* Window list option */
    public static final int kCGWindowListOptionAll              = 0;
    /**
     * Each list option is a single bit, so options combine with OR; for example, on-screen only
     * with desktop elements excluded is 1 | 16 = 17.
     */
    public static final int kCGWindowListOptionOnScreenOnly     = (1 << 0);
    public static final int kCGWindowListOptionOnScreenAboveWindow = (1 << 1);
    public static final int kCGWindowListOptionOnScreenBelowWindow = (1 << 2);
    public static final int kCGWindowListOptionIncludingWindow  = (1 << 3);
    public static final int kCGWindowListExcludeDesktopElements = (1 << 4);

    /* Window image option */
    public static final int kCGWindowImageDefault        = 0;
    /**
     * Image options are single bits too and combine the same way.
     */
    public static final int kCGWindowImageBoundsIgnoreFraming = (1 << 0);
    public static final int kCGWindowImageShouldBeOpaque = (1 << 1);
    public static final int kCGWindowImageOnlyShadows    = (1 << 2);
    public static final int kCGWindowImageBestResolution = (1 << 3);
    public static final int kCGWindowImageNominalResolution = (1 << 4);

    public static class CGPoint extends Structure {
        public double x;
        public double y;

        @Override
        protected List<String> getFieldOrder() {
            return ImmutableList.of("x", "y");
        }
    }

    public static class CGSize extends Structure {
        public double width;
        public double height;

        @Override
        protected List<String> getFieldOrder() {
            return ImmutableList.of("width", "height");
        }
    }

    /**
     * Marked by-value so JNA copies the whole rectangle, origin then size, into the argument list
     * of CGWindowListCreateImage and CGContextDrawImage.
     */
    public static class CGRect extends Structure implements Structure.ByValue {
        public CGPoint origin;
        public CGSize size;

        @Override
        protected List<String> getFieldOrder() {
            return ImmutableList.of("origin", "size");
        }

        public static class CGRectByValue extends CGRect {

        }
    }

    public static final int kCGBitmapByteOrder32Host = 8192;
    public static final int kCGImageAlphaPremultipliedFirst = 2;
    public static final int kCGNullWindowID = 0;

    /**
     * Built once, when the interface is first initialised, by making an NSString and keeping its
     * id for CGColorSpaceCreateWithName.
     */
    public static final ID kCGColorSpaceGenericRGB = NSString.stringWithString("kCGColorSpaceGenericRGB").id();

    CFArrayRef CGWindowListCopyWindowInfo(int option, int windowId);
    CGImageRef CGWindowListCreateImage(CGRect imageBounds, int listOption, int windowId, int imageOption);
    /**
     * Takes an ID, so a CGImageRef from CGWindowListCreateImage can be passed in directly.
     */
    int CGImageGetHeight(ID imageRef);
    int CGImageGetWidth(ID imageRef);
    /**
     * Returns Rococoa's own CFIndex type, not the one in this package.
     */
    org.rococoa.cocoa.CFIndex CFDictionaryGetCount(CFDictionaryRef dict);
    long CFArrayGetCount(CFArrayRef array);
    ID CGColorSpaceCreateWithName(ID name);
    void CGContextDrawImage(ID context, CGRect frame, ID image);

    public ID CGBitmapContextCreate(Pointer data, int width, int height, int bitsPerComponent, int bytesPerRow, ID cs, int info);

    void CGColorSpaceRelease(ID csName);
    void CGContextFlush(ID context);
    void CGContextRelease(ID context);
    void CGImageRelease(ID imageRef);
    ID CFArrayGetValueAtIndex(CFArrayRef array, long i);
}
