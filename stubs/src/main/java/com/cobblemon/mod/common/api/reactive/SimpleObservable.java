// Stand-in for Cobblemon: SimpleObservable (emits values to its subscribers in priority order).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SimpleObservable<T> {
    final List<ObservableSubscription<T>> subscriptions = new ArrayList<>();

    public ObservableSubscription<T> subscribe(Priority priority, Function1<T, Unit> handler) {
        ObservableSubscription<T> subscription = new ObservableSubscription<>(this, priority, handler);
        subscriptions.add(subscription);
        // Stable sort: equal priorities keep their subscription order.
        subscriptions.sort(Comparator.comparing(s -> s.priority));
        return subscription;
    }

    @SafeVarargs
    public final void emit(T... values) {
        for (T value : values) {
            for (ObservableSubscription<T> s : new ArrayList<>(subscriptions)) s.handler.invoke(value);
        }
    }
}
