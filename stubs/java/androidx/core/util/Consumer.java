package androidx.core.util;

/**
 * Stand-in for androidx.core's Consumer (an AAR that can't be had here): the one member called.
 */
public interface Consumer<T> {

    void accept(T t);
}
