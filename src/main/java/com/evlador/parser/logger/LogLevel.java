/*
 * Severity names that Log pads and prints in each line prefix.
 */
package com.evlador.parser.logger;

public enum LogLevel {
    ERROR, WARNING, INFO, DEBUG
}
