/*
 * Gives DebugFlags the second name AppFlags; both name one type.
 */
package com.dalvetec

typealias AppFlags = DebugFlags
