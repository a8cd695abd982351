/*
 * Gives DebugFlags the second name Environment; both name one type.
 */
package com.dalvetec

typealias Environment = DebugFlags
