/*
 * Lets this package refer to LogEvent also as TaggedException.
 */
package com.dalvetec

typealias TaggedException = LogEvent
