package com.dalvetec

/** The show a task serves: created on the task as `task.ShowRequest(placement)`. */
typealias ShowRequest = TimedCache.CacheState
