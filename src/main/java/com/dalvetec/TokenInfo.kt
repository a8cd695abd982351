package com.dalvetec

typealias TokenInfo = Account3
