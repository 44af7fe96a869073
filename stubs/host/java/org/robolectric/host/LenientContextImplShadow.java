// Stands in for the phone's own rule on implicit service intents (allowed below targetSdkVersion 21): a Robolectric host fix.
package org.robolectric.host;

import android.content.Intent;
import android.os.Build;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric 4.18.1's ShadowContextImpl rejects every implicit service intent
 * ("Service Intent must be explicit"), whatever the targetSdkVersion. Real Android only does
 * so from targetSdkVersion 21 (LOLLIPOP) on; this shadow restores that rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LenientContextImplShadow extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
