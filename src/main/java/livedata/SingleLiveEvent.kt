/*
 * LiveData that delivers each setValue value once: setting it marks the value pending, and the
 * wrapping observer clears that flag before passing the value on, so later redeliveries are
 * skipped.
 */
package livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner) {
        if (pending) {
            pending = false
            observer.onChanged(it)
        }
    }

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }
}
