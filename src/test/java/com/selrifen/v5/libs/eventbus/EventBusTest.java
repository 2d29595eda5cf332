/*
 * Checks that EventBus delivers a post only to the subscriber whose tag and parameter type both
 * match, calls private subscribers, passes a boxed int to an int parameter, and delivers once
 * although the same object is registered twice.
 */
package com.selrifen.v5.libs.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

    private final List<Object> received = new ArrayList<>();

    @Subscriber(tag = "Count")
    private void onCount(int count) {
        received.add(count);
    }

    @Subscriber(tag = "Name")
    private void onName(String name) {
        received.add(name);
    }

    @Test
    public void deliversByTagAndTypeOnceToAPrivatePrimitiveSubscriber() {
        EventBus bus = new EventBus();
        bus.register(this);
        bus.register(this);
        bus.post(3, "Count");
        bus.post("three", "Count");
        bus.post(4, "Other");
        bus.post("ann", "Name");
        assertEquals(List.of(3, "ann"), received);
    }
}
