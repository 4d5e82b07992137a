package pellevan.saykit.core

/** A debug screen chosen by its ARG_TYPE argument, which is also its title. */
abstract class BaseArgFragment : BaseFragment() {
    abstract val argType: String

    override val title: String
        get() = argType
}
