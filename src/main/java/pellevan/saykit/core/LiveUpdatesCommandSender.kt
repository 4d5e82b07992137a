/*
 * Formats a live-updates command's fields into one string, with the float's commas turned into
 * dots, and sends it to the debug log and to analytics as sk_command.
 */
package pellevan.saykit.core

internal class LiveUpdatesCommandSender(
    private val appContainer: AppContainer
) : LiveUpdatesCommandSenderApi, LiveUpdatesHost by appContainer {

    fun logCommand(command: LiveUpdatesAction.LiveUpdatesCommand) {
        val params = "kind=${command.kind}, hash=${command.hash}, string=${command.stringValue}, float=${command.floatValue.toString().replace(",",".")}, int=${command.intValue}"
        logger.debug("[LiveUpdates][CommandSender] $params")
        analytics.log("sk_command", extra = params)
    }
}
