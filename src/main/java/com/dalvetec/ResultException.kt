package com.dalvetec

typealias ResultException = ApiException2
