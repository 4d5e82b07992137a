package pellevan.saykit.core

// The views that the unused ad contracts (AdServices, AdContext, MediationState) name; nothing
// implements them yet.
interface AdShower

interface ScopeSource

interface ConfigHolder

interface Toaster

interface Reporter

interface TimeSource

interface MediationStatus

/** The SDK version list (SdkVersionProvider). */
interface SdkVersionSource

interface SdkVersionHost
