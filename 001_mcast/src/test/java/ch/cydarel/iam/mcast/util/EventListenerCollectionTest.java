/*
 * Checks that a listener removing itself while the collection fires an event does not keep the
 * other listener from hearing that event. It also checks that the removal takes effect from the
 * next firing on.
 */
package ch.cydarel.iam.mcast.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

public class EventListenerCollectionTest {

	@Test
	public void aListenerLeavingInItsHandlerLetsTheOthersHearTheEvent() {
		final EventListenerCollection listeners = new EventListenerCollection();
		final List<EventListener> told = new ArrayList<EventListener>();
		final EventListener leaving = new EventListener() { };
		EventListener staying = new EventListener() { };
		listeners.addEventListener(leaving);
		listeners.addEventListener(staying);
		FireEventMethod tell = (listener, event) -> {
			told.add(listener);
			// Only the first-added listener removes itself, and it does so inside its own handler,
			// while the firing is still in progress.
			if (listener == leaving)
				listeners.removeEventListener(leaving);
		};
		listeners.fireEvent(tell, new EventObject(this));
		// Both listeners heard the first event, including the one added after the listener that
		// left.
		assertEquals(2, told.size());
		told.clear();
		listeners.fireEvent(tell, new EventObject(this));
		// Only the staying listener hears the second event.
		assertEquals(1, told.size());
		assertSame(staying, told.get(0));
	}
}
