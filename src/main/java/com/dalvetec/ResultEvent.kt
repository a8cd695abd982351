/*
 * Bus request with a Unit request value and an optional handler receiving extra, key and typed
 * payload.
 */
package com.dalvetec

class ResultEvent<R>(component: Int, handler: ((extra: Int, key: String, payload: R) -> Unit)? = null) : BusRequest<Unit, R>(component, Unit, handler)
