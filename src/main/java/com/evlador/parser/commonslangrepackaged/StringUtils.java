package com.evlador.parser.commonslangrepackaged;

/**
 * The library's name for commons-lang3's StringUtils, whose static methods it inherits.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
