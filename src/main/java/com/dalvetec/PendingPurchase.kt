package com.dalvetec

/** A purchase from the history: product id, purchase token, signature, purchase time. */
typealias PendingPurchase = SessionRequest
