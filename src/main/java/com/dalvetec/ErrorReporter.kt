package com.dalvetec

import io.github.aakira.napier.Napier

/** Logs errors, hands them to the crash reporter and formats reply codes as text. */
object ErrorReporter {
    private var reporter: ErrorSink? = null
    private var formatter: (Int) -> String = { ErrorCode.entries.getOrNull(it)?.name ?: it.toString() }

    fun setReporter(logger: ErrorSink) {
        reporter = logger
    }

    fun setFormatter(format: (Int) -> String) {
        formatter = format
    }

    fun format(kind: Int): String = formatter(kind)

    /** Logs [exception] and, when [record] is set, records it with the crash reporter. */
    fun report(exception: Throwable?, record: Boolean = true) {
        if (exception == null) return
        Napier.e(exception) { exception.message ?: exception::class.simpleName ?: "" }
        if (record) reporter?.logThrowable(exception)
    }
}
