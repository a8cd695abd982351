/*
 * Gives AppLovinAdapter the second name AdInfoExtractor; both name one type.
 */
package com.dalvetec

typealias AdInfoExtractor = AppLovinAdapter
