/*
 * Gives AppState the second name AdConfig; both name one type.
 */
package com.dalvetec

typealias AdConfig = AppState
