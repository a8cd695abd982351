package com.dalvetec

/** A loaded ad that its provider shows through [AdProvider.prepare]. */
interface Token
