package pellevan.saykit.core

/** One server call's parameters: [Params.body] is the JSON sent (RequestParamsBuilder.toJson). */
class RequestConfig(val params: Params) {
    class Params(val body: String?)
}
