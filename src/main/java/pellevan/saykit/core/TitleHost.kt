package pellevan.saykit.core

/** A screen whose toolbar shows its title. */
interface TitleHost {
    fun binding(): DebugScreenBinding
}
