package com.dalvetec

class ResultEvent<R>(component: Int, handler: ((extra: Int, key: String, payload: R) -> Unit)? = null) : EventDispatcher3<Unit, R>(component, Unit, handler)
