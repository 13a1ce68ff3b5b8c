/*
 * Passes an Event's content to the handler only when getContentIfNotHandled returns non-null, and
 * skips null events.
 */
package com.velleza.king.utils

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) :
    Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
