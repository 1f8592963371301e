package com.google.android.gms.games;

/**
 * Stand-in for Play Games' AnnotatedData (play-services-games is not served by any registry): a
 * loaded result.
 */
public class AnnotatedData<T> {
    private final T result;

    AnnotatedData(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
