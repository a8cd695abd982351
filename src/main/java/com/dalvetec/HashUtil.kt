/*
 * Gives CodecUtils the second name HashUtil; both name one type.
 */
package com.dalvetec

typealias HashUtil = CodecUtils
