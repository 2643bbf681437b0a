package com.evlador.parser.util;

/**
 * The library's name for commons-lang3's SystemUtils, whose static fields it inherits.
 */
public class SystemUtils extends org.apache.commons.lang3.SystemUtils {
}
