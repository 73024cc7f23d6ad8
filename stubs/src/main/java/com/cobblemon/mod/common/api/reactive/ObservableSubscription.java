// Stand-in for Cobblemon: ObservableSubscription (a handler registered on an observable).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * This stub subscription offers no way to unsubscribe, unlike Cobblemon's, which has an
 * unsubscribe method.
 */
public class ObservableSubscription<T> {
    final SimpleObservable<T> observable;
    final Priority priority;
    final Function1<T, Unit> handler;

    ObservableSubscription(SimpleObservable<T> observable, Priority priority, Function1<T, Unit> handler) {
        this.observable = observable;
        this.priority = priority;
        this.handler = handler;
    }
}
