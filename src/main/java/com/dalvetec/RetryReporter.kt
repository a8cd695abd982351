/*
 * Lets this package refer to AdReporter also as RetryReporter.
 */
package com.dalvetec

typealias RetryReporter = AdReporter
