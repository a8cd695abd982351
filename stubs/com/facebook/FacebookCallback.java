// Stand-in for the Facebook SDK FacebookCallback: how login and share results are reported.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
