/*
 * Wraps one call to loader.loadAd(view) as a two-argument suspend lambda. Both arguments are
 * ignored, and the body returns Unit without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package pellevan.saykit.core

import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

internal class LoadNativeAdLambda(
    private val loader: MaxNativeAdLoader,
    private val view: MaxNativeAdView,
    completion: Continuation<*>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        loader.loadAd(view)
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        LoadNativeAdLambda(loader, view, completion)

    /**
     * Builds a fresh instance with the second argument as its completion and runs the body at
     * once, so each call loads the ad once.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        LoadNativeAdLambda(loader, view, p2 as Continuation<*>).invokeSuspend(Result.success(Unit))
}
