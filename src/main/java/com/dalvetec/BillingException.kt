/*
 * Lets billing code use LogEvent under the name BillingException.
 */
package com.dalvetec

typealias BillingException = LogEvent
