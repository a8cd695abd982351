/*
 * Lets callers reach KeyValueStore under the name MarkerStore.
 */
package com.dalvetec

typealias MarkerStore = KeyValueStore
