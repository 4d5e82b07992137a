/*
 * Requires implementers to supply an Android Context and nothing else.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextFlowHolderDependencies {
    Context getContext();
}
