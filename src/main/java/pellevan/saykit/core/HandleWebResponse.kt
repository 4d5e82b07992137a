/*
 * Turns a JSON web response into a PaymentResult and then posts that result on the main
 * dispatcher. The lowercased status field selects the result. An external status also needs a
 * well-formed URL. A null or unrecognised status is reported in its own coroutine and ends as a
 * failed payment. The raw JSON is logged before parsing starts.
 */
package pellevan.saykit.core

import android.util.Patterns
import android.webkit.URLUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun handleWebResponse(viewModel: PurchaseViewModel, responseJson: String) {
        DebugLog.log(viewModel.logger, "SayPayPurchaseViewModel", "onWebResponse", responseJson)
        // runCatching covers only the Gson parse, so a parse exception becomes PaymentFailure
        // through onFailure.
        val result: PaymentResult = runCatching {
            viewModel.gson.fromJson(responseJson, WebPaymentResponse::class.java)
        }.fold(
            onSuccess = { response ->
                when (response.status?.lowercase()) {
                    "store" -> StoreResult
                    "cancel" -> CancelResult
                    "success" -> SuccessResult
                    "pending" -> PendingResult
                    "failed" -> FailedPaymentResult(response.message)
                    "external" -> {
                        val url = response.url
                        // The URL must be non-empty, count as an http or https URL for URLUtil,
                        // and match the whole WEB_URL pattern. Otherwise the result is a failure
                        // that names the URL.
                        if (
                            url.isNullOrEmpty() ||
                            !URLUtil.isNetworkUrl(url) ||
                            !Patterns.WEB_URL.matcher(url).matches()
                        ) {
                            FailedPaymentResult("Invalid external payment url: $url")
                        } else {
                            ExternalPaymentResult(url)
                        }
                    }
                    else -> {
                        // The report is launched and not awaited, so the failure result is
                        // returned straight away.
                        viewModel.scope.launch {
                            UnknownWebResultReporter(response, viewModel)()
                        }
                        FailedPaymentResult("Unknown web result: ${response.status}")
                    }
                }
            },
            onFailure = { failure ->
                PaymentFailure(failure)
            },
        )
        withContext((viewModel.dispatchers as AppDispatchers).main.value) {
            viewModel.postPurchaseResult(result)
        }
    }
