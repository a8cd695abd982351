// Stand-in for the Facebook SDK CallbackManager: takes activity results forwarded by the app.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Login and share complete without leaving the app, so no result is ever ours to handle.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
