/*
 * Lets this package refer to UrlEncoder also as UriCodec.
 */
package com.dalvetec

typealias UriCodec = UrlEncoder
