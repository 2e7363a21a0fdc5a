package tech.syledex.etravel.util

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/** App-wide event bus: post from any thread, subscribers pick events by type. */
class RxBus private constructor() {
    private val bus = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toFlowable(type: Class<T>): Flowable<T> = bus.ofType(type)

    companion object {
        private val instance = RxBus()

        @JvmStatic
        fun get(): RxBus = instance
    }
}
