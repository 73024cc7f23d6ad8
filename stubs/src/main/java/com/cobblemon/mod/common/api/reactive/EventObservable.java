// Stand-in for Cobblemon: EventObservable (the observable behind each CobblemonEvents entry).
package com.cobblemon.mod.common.api.reactive;

public class EventObservable<T> extends SimpleObservable<T> {
}
