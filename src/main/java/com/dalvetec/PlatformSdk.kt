/*
 * Lets code in this package refer to com.l.SdkApi as PlatformSdk.
 */
package com.dalvetec

typealias PlatformSdk = com.l.SdkApi
