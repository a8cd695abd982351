// Stand-in for Google Play services: the exception a failed API call reports.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
