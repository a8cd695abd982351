// Stand-in for Google Play services Tasks: a task that completes on the main looper and then calls its listeners.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes only through a step posted to the main looper, so a result or failure is never visible
 * within the call that made the task.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    /** A task that completes with [result] once the main looper runs. */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        // Unlike Tasks.forResult in Play services, which returns a task already complete, this
        // task stays incomplete until the posted step runs.
        new Handler(Looper.getMainLooper()).post(() -> task.finish(result, null));
        return task;
    }

    /** A task that fails with [e] once the main looper runs. */
    public static <T> Task<T> forException(Exception e) {
        Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.finish(null, e));
        return task;
    }

    private void finish(TResult value, Exception e) {
        result = value;
        exception = e;
        complete = true;
        for (OnCompleteListener<TResult> listener : new ArrayList<>(listeners)) {
            listener.onComplete(this);
        }
        listeners.clear();
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * The activity is ignored here; the library removes the listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnCompleteListener(task -> {
            if (task.exception != null) listener.onFailure(task.exception);
        });
    }
}
