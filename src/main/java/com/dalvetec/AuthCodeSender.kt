package com.dalvetec

/** The caller a [PermissionFlow] works for. */
interface AuthCodeSender
