package com.dalvetec

/** A purchase waiting for its check: one made now ([PurchaseConsumer]) or one found in the history ([PendingPurchase]). */
typealias PurchaseItem = AbstractSyncJob
